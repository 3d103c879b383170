/*
 * Checks SampQuery's parsing of an info reply and its behaviour when no server answers.
 */
package launcher.samp.newthings.launcher.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class SampQueryTest {

    @Test
    public void infoAnswerIsReadFieldByField() {
        // A little-endian reply: a 4-byte tag, 4 address bytes, a short port and the 'i' byte.
        // Then come one byte, two shorts and three strings, each led by a 4-byte length, all
        // returned as strings in order.
        ByteBuffer answer = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        answer.put("SAMP".getBytes()).put(new byte[]{127, 0, 0, 1}).putShort((short) 7777).put((byte) 'i');
        answer.put((byte) 1).putShort((short) 12).putShort((short) 300);
        for (String text : new String[]{"NewThings", "RP", "Thai"}) {
            answer.putInt(text.length()).put(text.getBytes());
        }
        answer.flip();
        assertArrayEquals(new String[]{"1", "12", "300", "NewThings", "RP", "Thai"}, SampQuery.parseInfo(answer));
    }

    @Test
    public void noAnswerIsNotConnected() {
        // Nothing listens on 7790, so connect fails, getInfo gives null, and close still runs.
        SampQuery query = new SampQuery("127.0.0.1", 7790);
        assertFalse(query.connect());
        assertNull(query.getInfo());
        query.close();
    }
}
