/*
 * A log form that prefixes each message with the app's tag, prints it to MultiME.out and adds it
 * as a line, copying it to a second mirror form on request, with both forms trimmed to about 100
 * lines. A Timer runs a LoggerTask whose period is the task's count; each run calls tick, which,
 * only while the form is visible, writes the network state and incoming and outgoing counts into a
 * fixed 100-char array that paint draws in a white band across the top. The menu offers GC, Info
 * (a new form of system properties and runtime figures), Clear, File (a .jpg picker whose result
 * onFileChosen logs), and Exit. onSecretCode shows this form for 0 and the mirror for 1.
 */
package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public final class DebugScreen extends BaseForm implements Displayable2, FileHandler {
	
	private Timer refreshTimer;
	/**
	 * Reused on every tick: emptied and refilled rather than replaced.
	 */
	private StringBuffer statusBuffer = new StringBuffer();
	/**
	 * Fixed 100-char copy of the status text; paint draws only the first statusLength chars.
	 */
	private char[] statusChars = new char[100];
	private int statusLength;
	
	private Command gcCommand, infoCommand, clearCommand, fileCommand, exitCommand;
	/**
	 * Gets only lines logged with mirror set to true.
	 */
	public BaseForm mirrorScreen;
	
	static {
		MultiME.classLoaded("DebugScreen");
	}
	
	public DebugScreen() {
		super("Debug", null, true);
		// Sizes the buffer to the char array so a status of up to 100 chars fits it.
		statusBuffer.ensureCapacity(statusChars.length);
		
		mirrorScreen = new BaseForm("Debug", null, true);
		
		gcCommand = new Command("GC", Command.SCREEN, 0);
		infoCommand = new Command("Info", Command.SCREEN, 1);
		clearCommand = new Command("Clear", Command.SCREEN, 2);
		fileCommand = new Command("File", Command.SCREEN, 3);
		exitCommand = new Command("Exit", Command.SCREEN, 4);
		
		refreshTimer = new Timer();
		LoggerTask refreshTask = new LoggerTask(this);
		// Starts at once and repeats with the task's count as its period in ms.
		refreshTimer.schedule(refreshTask, 0, refreshTask.count);
	}
	
	/** The period of the status line's refresh, in ms. */
	static int getInterval(DebugScreen screen) {
		// Returns 500 whatever the screen.
		return 500;
	}
	
	/** One run of the refresh timer (LoggerTask); interval is its period. */
	static void tick(DebugScreen screen, int interval) {
		// While hidden, a run does nothing; the timer keeps running.
		if (screen.isVisible()) {
			screen.statusBuffer.delete(0, screen.statusBuffer.length());
			screen.statusBuffer.append("[").append(Main.MORANGE.instance.network.state).append("/");
			screen.statusBuffer.append("i").append(Main.MORANGE.instance.network.incomingCount()).append("/");
			screen.statusBuffer.append("o").append(Main.MORANGE.instance.network.outgoingCount());
			
			screen.statusBuffer.append("]");
								
			// Longer status text is cut at 100 chars.
			screen.statusLength = Math.min(screen.statusChars.length, screen.statusBuffer.length());
			screen.statusBuffer.getChars(0, screen.statusLength, screen.statusChars, 0);
			
			screen.repaint();
		}
	}

	public static boolean isDebugShown() {
		// True when the current screen is this debug screen or its mirror. logger is checked
		// for null before its mirrorScreen is read.
		return (CanvasScreen.instance.currentScreen == Main.MORANGE.instance.logger || (Main.MORANGE.instance.logger != null && (CanvasScreen.instance.currentScreen == Main.MORANGE.instance.logger.mirrorScreen)));
	}

	/**
	 * Gives no data for any offset or length.
	 */
	public final byte[] readChunk(int offset, int length) {
		return null;
	}
	
	public final void onFileChosen(String name, byte[] data) {
		log("Filename: " + name);
		// A null data array is logged as 0 bytes.
		log("FileBytes: " + (data == null ? 0 : data.length));
	}
	
	public final void paint(Graphics g) {
		super.paint(g);
		
		g.setFont(UiAssets.baseFont);
		
		g.setColor(0xFFFFFF);
		// Blanks one line height at the top, over what the form itself painted, so the status text
		// stays readable.
		g.fillRect(0, 0, screenWidth, lineHeight);
		
		g.setColor(ThemeColors.textColor);
		// Draws the status at x 32 with anchor 0, which is TOP | LEFT in MIDP.
		g.drawChars(statusChars, 0, statusLength, 32, 0, 0);
	}
	
	public final void logException(Exception e) {
		log(e.toString());
	}
	
	public final void log(String message) {
		logMessage(message, false);
	}
	
	/**
	 * Prefixes the log tag, prints to the console and appends to this form; mirror also copies the
	 * line to the mirror. Trimming to 100 runs before the add, so a list can hold 101 lines
	 * afterwards.
	 */
	public final void logMessage(String message, boolean mirror) {
		// With tag "app", "x" becomes "[app] x"; the console and the form both get the prefixed
		// text.
		message = "["+Main.MORANGE.instance.logTag+"] " + message;
		
		MultiME.out.println(message);
		
		// Trims under the items lock, with focus cleared first so no removed line keeps it;
		// addLine runs after the lock is released.
		synchronized (items) {
			clearFocus();
			while (super.items.size() > 100) items.removeElementAt(0);
		}
		super.addLine(message);
		
		// Needs mirrorScreen to be non-null as well as the flag.
		if (mirror && mirrorScreen != null) {
			synchronized (mirrorScreen.items) {
				mirrorScreen.clearFocus();
				while (mirrorScreen.items.size() > 100) mirrorScreen.items.removeElementAt(0);
			}
			mirrorScreen.addLine(message);
		}
	}
	
	public final void onSecretCode(int code) {
		if (code == 0) show();
		else if (code == 1) mirrorScreen.show();
	}	
	
	public final void addCommands(Vector menu) {
		addCommand(menu, gcCommand);
		addCommand(menu, infoCommand);
		addCommand(menu, clearCommand);
		addCommand(menu, fileCommand);
		addCommand(menu, exitCommand);
	}
	
	/**
	 * Returns true for its five commands and false for any other, leaving that one to the caller.
	 */
	public final boolean handleCommand(Command command) {
		if (command == gcCommand) {
			System.gc();
		} else if (command == clearCommand) {
			clear();
		} else if (command == fileCommand) {
			FileSystemSupport.getInstance().pickFile(this, new String[] {".jpg"});
		} else if (command == infoCommand) {
			BaseForm infoForm = new BaseForm();
			// Starts the new form with no lines.
			infoForm.clear();
			
			// system info
			infoForm.addLine("Platform: " + System.getProperty("microedition.platform"));
			infoForm.addLine("device.model: " + System.getProperty("device.model"));
			infoForm.addLine("device.name: " + System.getProperty("device.name"));
			infoForm.addLine("software.version: " + System.getProperty("software.version"));
			infoForm.addLine("Configuration: " + System.getProperty("microedition.configuration"));
			infoForm.addLine("Profiles: " + System.getProperty("microedition.profiles"));
			infoForm.addLine("Encoding: " + System.getProperty("microedition.encoding"));
			infoForm.addLine("Locale: " + System.getProperty("microedition.locale"));
			infoForm.addLine("Battery: " + System.getProperty("batterylevel"));
			
			infoForm.addLine("MSISDN: " + System.getProperty("MSISDN"));
			
			
			infoForm.addLine("CellID: " + System.getProperty("CellID"));
			infoForm.addLine("Cell-ID: " + System.getProperty("Cell-ID"));
			// Uses the screen size fields, not a property.
			infoForm.addLine("Resolution: " + screenWidth + "x" + screenHeight);
			
			infoForm.addLine("com.nokia.mid.cellid: " + System.getProperty("com.nokia.mid.cellid"));
			infoForm.addLine("com.nokia.mid.memoryramfree: " + System.getProperty("com.nokia.mid.memoryramfree"));
			infoForm.addLine("com.nokia.mid.batterylevel: " + System.getProperty("com.nokia.mid.batterylevel"));
			infoForm.addLine("com.nokia.mid.countrycode: " + System.getProperty("com.nokia.mid.countrycode"));
			infoForm.addLine("com.nokia.mid.networkavailability: " + System.getProperty("com.nokia.mid.networkavailability"));
			infoForm.addLine("com.nokia.mid.networkid: " + System.getProperty("com.nokia.mid.networkid"));
			
			infoForm.addLine("com.nokia.mid.networkid: " + System.getProperty("com.nokia.mid.networkid"));
						
			infoForm.addLine("com.nokia.mid.imsi: " + System.getProperty("com.nokia.mid.imsi"));
			infoForm.addLine("IMEI: " + System.getProperty("IMEI"));
			
			infoForm.addLine("Alpha: " + Main.MORANGE.instance.display.numAlphaLevels());
			infoForm.addLine("FontBaseY: " +UiAssets.baselineOffset);
			
			infoForm.addLine("TotalMemory: " + DataIO.runtime.totalMemory());
			infoForm.addLine("SnapshotEncodings: " + System.getProperty("video.snapshot.encodings"));
			infoForm.addLine("AudioEncodings: " + System.getProperty("audio.encodings"));
			
			// Counts the record stores MultiME lists for this class.
			String[] stores = MultiME.listRecordStores("DebugScreen");
			infoForm.addLine("Stores: " + stores.length);
			infoForm.addLine("DecodedImages: " + ImageDecoder.getDecodedCount());
			
			WebInterface srv;
			// Adds the Controllers line only when a WebInterface service is registered.
			if ((srv = (WebInterface) ServiceLocator.lookup("WebInterface")) != null) {
				infoForm.addLine("Controllers: " + srv.getBrowserCount());
			}
			
			// Refreshes the view after all lines are added, then shows the form.
			infoForm.refreshView();
			infoForm.show();
		} else if (command == exitCommand){
			// Ends the application; true is passed as destroyApp's unconditional flag.
			Main.MORANGE.instance.destroyApp(true);
		} else {
			return false;
		}
		
		return true;
	}
	
	public final void refresh() {
		repaint();
	}
	
	/**
	 * Reports the class loaded again, as the static block does.
	 */
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("DebugScreen");
	}
	
	public static void staticSuperCleaningRoutine() {}
	
}
