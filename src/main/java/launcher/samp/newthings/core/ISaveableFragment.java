/*
 * Declares two no-argument hooks, getValues and save, for implementing classes to provide.
 */
package launcher.samp.newthings.core;

public interface ISaveableFragment
{
    void getValues();

    void save();
}
