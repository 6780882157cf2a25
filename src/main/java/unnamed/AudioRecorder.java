/*
 * Singleton that runs one prompt dialog for playing an audio stream or recording a clip on the
 * audio device from MediaSupport. play() and startRecording() capture the current screen as
 * promptScreen and show a prompt with this object as its command listener, so one of them must run
 * before any command, onRecorded or onPlayStopped reaches promptScreen. commandAction flips the
 * playing and recording flags and drives the device, while onRecorded and onPlayStopped rebuild
 * the prompt. The four static MenuCommand objects are shared, and their labels and icons are
 * switched in place between Record, Play and Stop. Use passes the clip to the RecordListener, and
 * both Use and Cancel end the session through reset().
 */
package unnamed;

import Main.MORANGE;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import multime.MultiME;

public final class AudioRecorder implements CommandListener {
  /**
   * True while a clip is meant to be playing; the Play command flips it to choose between starting
   * playback and pausing.
   */
  public boolean playing = false;
  private CanvasScreen promptScreen;
  private InputStream input;
  private String contentType;
  private RecordListener recordListener;
  /**
   * Shared by every prompt, so changing a label or icon here changes it wherever the command is
   * shown.
   */
  private static MenuCommand recordCommand;
  private static MenuCommand playCommand;
  private static MenuCommand useCommand;
  private static MenuCommand cancelCommand;
  private byte[] recordedData;
  private boolean recording = false;
  private static AudioRecorder instance;

  static {
    MultiME.classLoaded("AudioRecorder");
    recordCommand = new MenuCommand(0, Strings.lookup("Record"), Command.SCREEN, 0, null);
    playCommand = new MenuCommand(0, Strings.lookup("Play"), Command.SCREEN, 1, null);
    useCommand = new MenuCommand(0, Strings.lookup("Use"), Command.SCREEN, 2, null);
    cancelCommand = new MenuCommand(0, Strings.lookup("Cancel"), Command.SCREEN, 1000, null);
    recordCommand.icon = UiAssets.loadImage(UiAssets.recordButtonKey);
    useCommand.icon = UiAssets.loadImage(UiAssets.okButtonKey);
    cancelCommand.icon = UiAssets.loadImage(UiAssets.cancelButtonKey);
    playCommand.icon = UiAssets.loadImage(UiAssets.playButtonKey);
  }

  /**
   * Stores itself in instance, and getInstance() relies on that instead of using the result of
   * new.
   */
  private AudioRecorder() {
    instance = this;
  }

  /**
   * Synchronized, so two first calls at once still build one instance.
   */
  public static synchronized AudioRecorder getInstance() {
    if (instance == null) {
      new AudioRecorder();
    }
    return instance;
  }

  private void showPlayingPrompt() {
    Vector commands = new Vector();
    playCommand.label = Strings.lookup("Stop");
    playCommand.icon = UiAssets.loadImage(UiAssets.stopButtonKey);
    commands.addElement(playCommand);
    commands.addElement(cancelCommand);
    promptScreen.showPrompt(Strings.lookup("Please set phone to non-silent mode.") + "\n" + Strings.lookup("Playing") + "...", this, commands, 1);
  }

  /**
   * Keeps the stream and content type so the Play command can replay them later, and returns what
   * the device's play() returned.
   */
  public final boolean play(InputStream stream, String contentType, int loopCount) {
    promptScreen = CanvasScreen.instance.currentScreen;
    input = stream;
    this.contentType = contentType;
    playing = true;
    recording = false;
    showPlayingPrompt();
    boolean result;
    // If the device refuses the clip, onPlayStopped() turns the command back into Play and clears
    // playing before the error message is shown.
    if (!(result = MediaSupport.getAudioDevice().play(stream, contentType, loopCount))) {
      onPlayStopped();
      promptScreen.showMessage(Strings.lookup("Cannot play this audio clip."));
    }
    return result;
  }

  public final void startRecording(RecordListener listener) {
    recordListener = listener;
    promptScreen = CanvasScreen.instance.currentScreen;
    // Both flags start false, so the first Record press flips recording to true and begins
    // capture.
    playing = recording = false;
    Vector commands = new Vector();
    recordCommand.label = Strings.lookup("Record");
    recordCommand.icon = UiAssets.loadImage(UiAssets.recordButtonKey);
    commands.addElement(recordCommand);
    commands.addElement(cancelCommand);
    promptScreen.showPrompt(Strings.lookup("Please set phone to non-silent mode."), this, commands, 0);
  }

  /**
   * Returns at once when no listener is set, so a clip is only taken after startRecording() and
   * before reset().
   */
  public final void onRecorded(byte[] data, String contentType) {
    if (recordListener == null) {
      return;
    }
    recording = false;
    recordCommand.label = Strings.lookup("Record");
    recordCommand.icon = UiAssets.loadImage(UiAssets.recordButtonKey);
    recordedData = data;
    this.contentType = contentType;
    // With null data, input keeps its earlier stream and the count below shows 0.
    if (recordedData != null) {
      // The clip is wrapped in a stream so the Play command can replay it; commandAction rewinds
      // it first.
      input = new ByteArrayInputStream(recordedData);
    }
    Vector commands;
    (commands = new Vector()).addElement(recordCommand);
    commands.addElement(playCommand);
    commands.addElement(useCommand);
    commands.addElement(cancelCommand);
    // A 2048-byte clip shows "2048 bytes recorded.".
    promptScreen.showPrompt(StringUtil.replace(Strings.lookup("%BYTES% bytes recorded."), "%BYTES%", String.valueOf(data == null ? 0 : data.length)), this, commands, 0);
  }

  public final void onPlayStopped() {
    // After reset() input is null, so a late stop notice leaves the closed prompt alone.
    if (input == null) {
      return;
    }
    playing = false;
    playCommand.label = Strings.lookup("Play");
    playCommand.icon = UiAssets.loadImage(UiAssets.playButtonKey);
    promptScreen.closePrompt();
    Vector commands;
    promptScreen.addCommand(commands = new Vector(), playCommand);
    promptScreen.addCommand(commands, cancelCommand);
    // Record and Use are offered only during a recording session, since they need a listener.
    if (recordListener != null) {
      promptScreen.addCommand(commands, recordCommand);
      promptScreen.addCommand(commands, useCommand);
    }
    promptScreen.showPrompt(Strings.lookup("Stopped."), this, commands, 0);
  }

  /**
   * Clears the session, so later onRecorded and onPlayStopped calls return early, and stops and
   * closes the device.
   */
  private void reset() {
    recordListener = null;
    recordedData = null;
    contentType = null;
    input = null;
    MediaSupport.getAudioDevice().stop();
    MediaSupport.getAudioDevice().close();
    promptScreen.closePrompt();
  }

  public final void commandAction(Command command, Displayable screen) {
    // MultiME may handle the command first; if it does, nothing below runs.
    if (MultiME.previewCommandAction(this, command, screen)) {
      return;
    }
    if (command == playCommand) {
      playing = !playing;
      if (playing) {
        // If the device is still playing, only the playing prompt is shown again; otherwise the
        // stored clip starts over.
        if (MediaSupport.getAudioDevice().isPlaying()) {
          showPlayingPrompt();
        } else {
          // A recording is played again from its start.
          if (input instanceof ByteArrayInputStream) {
            ((ByteArrayInputStream) input).reset();
          }
          // The loop count comes from MORANGE.settings.
          play(input, contentType, MORANGE.settings.getLoops());
        }
      } else {
        MediaSupport.getAudioDevice().pause();
      }
    } else if (command == useCommand) {
      // Use needs recorded bytes and a non-empty content type; otherwise a message is shown and
      // the prompt stays open.
      if (recordedData == null || StringUtil.isEmpty(contentType)) {
        promptScreen.showMessage(Strings.lookup("No audio recorded."));
        return;
      }
      promptScreen.closePrompt();
      // The listener must run before reset(), which clears recordedData and recordListener.
      if (recordListener != null) {
        recordListener.onRecorded(recordedData, contentType);
      }
      reset();
    } else if (command == recordCommand) {
      recording = !recording;
      if (recording) {
        recordCommand.label = Strings.lookup("Stop");
        recordCommand.icon = UiAssets.loadImage(UiAssets.stopButtonKey);
        Vector commands;
        (commands = new Vector()).addElement(recordCommand);
        commands.addElement(cancelCommand);
        promptScreen.showPrompt(Strings.lookup("Recording") + "...", this, commands, 0);
        // The prompt turns Record into Stop before capture starts, so the next press reaches the
        // stop branch below.
        MediaSupport.getAudioDevice().startRecord();
      } else {
        MediaSupport.getAudioDevice().stop();
      }
    } else if (command == cancelCommand) {
      reset();
    }
  }

  // repeats the static initialisation
  public static void staticClinitSuperClone() {
    MultiME.classLoaded("AudioRecorder");
    recordCommand = new MenuCommand(0, Strings.lookup("Record"), Command.SCREEN, 0, null);
    playCommand = new MenuCommand(0, Strings.lookup("Play"), Command.SCREEN, 1, null);
    useCommand = new MenuCommand(0, Strings.lookup("Use"), Command.SCREEN, 2, null);
    cancelCommand = new MenuCommand(0, Strings.lookup("Cancel"), Command.SCREEN, 1000, null);
    recordCommand.icon = UiAssets.loadImage(UiAssets.recordButtonKey);
    useCommand.icon = UiAssets.loadImage(UiAssets.okButtonKey);
    cancelCommand.icon = UiAssets.loadImage(UiAssets.cancelButtonKey);
    playCommand.icon = UiAssets.loadImage(UiAssets.playButtonKey);
  }

  public static void staticSuperCleaningRoutine() {
    // Drops the singleton so the next getInstance() builds a new one; the static commands are
    // kept.
    instance = null;
  }
}
