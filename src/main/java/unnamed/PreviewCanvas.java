/*
 * Blank canvas that CameraSettingsScreen hands to the camera player as its direct-video display:
 * paint draws nothing and the constructor ignores its argument. Key events are passed to MultiME's
 * global handlers, while the __key methods do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;
import multime.misc.PublicKeys;

public final class PreviewCanvas extends Canvas implements PublicKeys {
	static {
		MultiME.classLoaded("PreviewCanvas");
	}

	public PreviewCanvas(CameraSettingsScreen resume) {		
	}

	public final void paint(Graphics graphics) {
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("PreviewCanvas");
	}

	public void __keyPressed(int i) {
	}
	
	public void keyPressed(int i) {
		MultiME.globalKeyPressed(this, i);
	}

	public void __keyRepeated(int i) {
	}
	
	public void keyRepeated(int i) {
		MultiME.globalKeyRepeated(this, i);
	}	

	public void __keyReleased(int i) {		
	}

	public void keyReleased(int i) {
		MultiME.globalKeyReleased(this, i);
	}	

	public static void staticSuperCleaningRoutine() {
	}
}
