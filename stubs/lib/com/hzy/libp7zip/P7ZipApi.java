/*
 * Parses a command string into words, checks it for an extract command and unpacks the archive,
 * mapping the result to an exit code.
 */
package com.hzy.libp7zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for libp7zip (not served here). executeCommand runs the one command the launcher
 * gives, 7-Zip's "x archive -oDIR", on zip archives with java.util.zip. Returns 0 on success,
 * 2 on a failed extraction and 7 on a command it does not take, as 7-Zip's exit codes do.
 */
public class P7ZipApi {
    public static int executeCommand(String command) {
        List<String> args = split(command);
        String archive = null;
        String outDir = ".";
        // Switches other than -o, such as -y, are ignored here, and the last bare word is taken as
        // the archive, whereas 7-Zip reads words after the archive as names of files to extract.
        for (String arg : args.subList(Math.min(2, args.size()), args.size())) {
            if (arg.startsWith("-o")) {
                outDir = arg.substring(2);
            } else if (!arg.startsWith("-")) {
                archive = arg;
            }
        }
        if (args.size() < 3 || !"x".equals(args.get(1)) || archive == null) {
            return 7;
        }
        try {
            extract(new File(archive), new File(outDir));
            return 0;
        } catch (IOException e) {
            return 2;
        }
    }

    private static void extract(File archive, File outDir) throws IOException {
        String root = outDir.getCanonicalPath();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(archive))) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File out = new File(outDir, entry.getName());
                if (!out.getCanonicalPath().startsWith(root + File.separator)) {
                    throw new IOException("entry outside the output folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    copy(zip, os, buffer);
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }

    // Splits on spaces, keeping single- or double-quoted parts whole.
    private static List<String> split(String command) {
        List<String> args = new ArrayList<>();
        StringBuilder arg = new StringBuilder();
        char quote = 0;
        boolean inArg = false;
        for (char c : command.toCharArray()) {
            if (quote != 0) {
                if (c == quote) quote = 0; else arg.append(c);
            } else if (c == '\'' || c == '"') {
                quote = c;
                inArg = true;
            } else if (c == ' ') {
                if (inArg) args.add(arg.toString());
                arg.setLength(0);
                inArg = false;
            } else {
                arg.append(c);
                inArg = true;
            }
        }
        if (inArg) args.add(arg.toString());
        return args;
    }
}
