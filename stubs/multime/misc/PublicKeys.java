// Stand-in for the shell (multime): the key entry points a canvas offers to the shell's key routing.
package multime.misc;

public interface PublicKeys {
    void __keyPressed(int keyCode);

    void __keyReleased(int keyCode);

    void __keyRepeated(int keyCode);
}
