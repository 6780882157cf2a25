package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * Debug log form with a status line along the top that is rebuilt every 500 ms while visible.
 * Messages flagged for mirroring are also copied to mirrorScreen.
 */
public final class DebugScreen extends BaseForm implements Displayable2, FileHandler {
	
	private Timer refreshTimer;
	private StringBuffer logBuffer = new StringBuffer();
	/**
	 * Holds the status line; text past 100 chars is cut off.
	 */
	private char[] logChars = new char[100];
	private int logLength;
	
	private Command gcCommand, infoCommand, clearCommand, fileCommand, exitCommand;
	public BaseForm mirrorScreen;
	
	static {
		MultiME.classLoaded("DebugScreen");
	}
	
	public DebugScreen() {
		super("Debug", null, true);
		// Sized to the char array so building a status line of up to 100 chars does not grow the
		// buffer.
		logBuffer.ensureCapacity(logChars.length);
		
		mirrorScreen = new BaseForm("Debug", null, true);
		
		gcCommand = new Command("GC", Command.SCREEN, 0);
		infoCommand = new Command("Info", Command.SCREEN, 1);
		clearCommand = new Command("Clear", Command.SCREEN, 2);
		fileCommand = new Command("File", Command.SCREEN, 3);
		exitCommand = new Command("Exit", Command.SCREEN, 4);
		
		refreshTimer = new Timer();
		LoggerTask refreshTask = new LoggerTask(this);
		refreshTimer.schedule(refreshTask, 0, refreshTask.count);
	}
	
	/** The period of the status line's refresh, in ms. */
	static int getInterval(DebugScreen screen) {
		return 500;
	}
	
	/** One run of the refresh timer (LoggerTask); interval is its period. */
	static void tick(DebugScreen screen, int interval) {
		// The timer keeps firing from construction on, but does work only while this
		// screen is shown.
		if (screen.isVisible()) {
			screen.logBuffer.delete(0, screen.logBuffer.length());
			screen.logBuffer.append("[").append(Main.MORANGE.instance.network.state).append("/");
			screen.logBuffer.append("i").append(Main.MORANGE.instance.network.incomingCount()).append("/");
			screen.logBuffer.append("o").append(Main.MORANGE.instance.network.outgoingCount());
			
			screen.logBuffer.append("]");
								
			// Clamp so getChars never writes past the array; a 130-char status line shows
			// its first 100 chars.
			screen.logLength = Math.min(screen.logChars.length, screen.logBuffer.length());
			screen.logBuffer.getChars(0, screen.logLength, screen.logChars, 0);
			
			screen.repaint();
		}
	}

	public static boolean isDebugShown() {
		// True when the current screen is this debug screen or its mirror. logger is checked
		// for null before its mirrorScreen is read.
		return (CanvasScreen.instance.currentScreen == Main.MORANGE.instance.logger || (Main.MORANGE.instance.logger != null && (CanvasScreen.instance.currentScreen == Main.MORANGE.instance.logger.mirrorScreen)));
	}

	public final byte[] readChunk(int arg0, int arg1) {
		return null;
	}
	
	public final void onFileChosen(String arg0, byte[] arg1) {
		log("Filename: " + arg0);
		log("FileBytes: " + (arg1 == null ? 0 : arg1.length));
	}
	
	public final void paint(Graphics g) {
		super.paint(g);
		
		g.setFont(UiAssets.baseFont);
		
		g.setColor(0xFFFFFF);
		// White band one line high behind the status text, covering whatever the form painted
		// there.
		g.fillRect(0, 0, screenWidth, lineHeight);
		
		g.setColor(ThemeColors.textColor);
		// Drawn 32 px from the left edge at y 0, anchor 0.
		g.drawChars(logChars, 0, logLength, 32, 0, 0);
	}
	
	public final void logException(Exception arg0) {
		log(arg0.toString());
	}
	
	public final void log(String arg0) {
		logMessage(arg0, false);
	}
	
	/**
	 * Prefixes the log tag, prints to the console and appends to this form; arg1 also copies the
	 * line to the mirror. Trimming to 100 runs before the add, so a list can hold 101 lines
	 * afterwards.
	 */
	public final void logMessage(String arg0, boolean arg1) {
		arg0 = "["+Main.MORANGE.instance.logTag+"] " + arg0;
		
		MultiME.out.println(arg0);
		
		synchronized (items) {
			clearFocus();
			while (super.items.size() > 100) items.removeElementAt(0);
		}
		super.addLine(arg0);
		
		if (arg1 && mirrorScreen != null) {
			synchronized (mirrorScreen.items) {
				mirrorScreen.clearFocus();
				while (mirrorScreen.items.size() > 100) mirrorScreen.items.removeElementAt(0);
			}
			mirrorScreen.addLine(arg0);
		}
	}
	
	/**
	 * 0 shows this screen, 1 shows the mirror, any other value does nothing.
	 */
	public final void onSecretCode(int arg0) {
		if (arg0 == 0) show();
		else if (arg0 == 1) mirrorScreen.show();
	}	
	
	public final void addCommands(Vector arg0) {
		addCommand(arg0, gcCommand);
		addCommand(arg0, infoCommand);
		addCommand(arg0, clearCommand);
		addCommand(arg0, fileCommand);
		addCommand(arg0, exitCommand);
	}
	
	/**
	 * Returns false for commands not handled here, so the caller can deal with them.
	 */
	public final boolean handleCommand(Command arg0) {
		if (arg0 == gcCommand) {
			System.gc();
		} else if (arg0 == clearCommand) {
			clear();
		} else if (arg0 == fileCommand) {
			FileSystemSupport.getInstance().pickFile(this, new String[] {".jpg"});
		} else if (arg0 == infoCommand) {
			// A fresh info form is built on every Info press.
			BaseForm infoForm = new BaseForm();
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
			
			String[] stores = MultiME.listRecordStores("DebugScreen");
			infoForm.addLine("Stores: " + stores.length);
			infoForm.addLine("DecodedImages: " + ImageDecoder.getDecodedCount());
			
			WebInterface srv;
			// The line is added only when a WebInterface component is registered.
			if ((srv = (WebInterface) ServiceLocator.lookup("WebInterface")) != null) {
				infoForm.addLine("Controllers: " + srv.getBrowserCount());
			}
			
			infoForm.refreshView();
			infoForm.show();
		} else if (arg0 == exitCommand){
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
	 * Repeats the static initializer's work so it can be run again explicitly.
	 */
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("DebugScreen");
	}
	
	public static void staticSuperCleaningRoutine() {}
	
}
