package unnamed;

import Main.MORANGE;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.RecordControl;

import multime.MultiME;

/**
 * The AudioDevice MediaSupport loads: plays a clip with one player at a time, and records from
 * "capture://audio" into memory. The end of a clip goes to AudioRecorder.onPlayStopped, a
 * finished recording to AudioRecorder.onRecorded.
 */
public final class AudioPlayer implements AudioDevice, PlayerListener {
  private Player player;
  private boolean playing;
  /** Set while recording. */
  private RecordControl recordControl;
  private ByteArrayOutputStream recorded;

  static {
    MultiME.classLoaded("AudioPlayer");
  }

  /**
   * A loop count of 0 (not allowed by players) plays once. A type without a player, or a
   * failure, returns false.
   */
  public final boolean play(InputStream stream, String contentType, int loopCount) {
    close();
    try {
      player = Manager.createPlayer(stream, contentType);
      if (player == null) {
        return false;
      }
      player.addPlayerListener(this);
      player.realize();
      if (loopCount != 0) {
        player.setLoopCount(loopCount);
      }
      playing = true;
      player.start();
      return true;
    } catch (Throwable e) {
      MORANGE.instance.logger.log("Play: " + e);
      close();
      return false;
    }
  }

  /**
   * Starts the microphone. A failure hands AudioRecorder an empty recording, so its prompt moves
   * on.
   */
  public final void startRecord() {
    close();
    try {
      player = Manager.createPlayer("capture://audio");
      player.realize();
      recordControl = (RecordControl) player.getControl("RecordControl");
      recorded = new ByteArrayOutputStream();
      recordControl.setRecordStream(recorded);
      recordControl.startRecord();
      player.start();
    } catch (Throwable e) {
      MORANGE.instance.logger.log("Record: " + e);
      close();
      AudioRecorder.getInstance().onRecorded(null, null);
    }
  }

  /**
   * While recording: ends the recording and hands it on. Otherwise stops the clip.
   */
  public final void stop() {
    RecordControl control = recordControl;
    if (control == null) {
      pause();
      return;
    }
    recordControl = null;
    byte[] data = null;
    try {
      control.commit();
      data = recorded.toByteArray();
    } catch (Exception e) {
      MORANGE.instance.logger.log("Record: " + e);
    }
    close();
    AudioRecorder.getInstance().onRecorded(data, data == null ? null : control.getContentType());
  }

  public final void pause() {
    if (player != null) {
      try {
        player.stop();
      } catch (Exception e) {
      }
    }
  }

  public final void close() {
    recordControl = null;
    playing = false;
    if (player != null) {
      Player old = player;
      player = null;
      old.close();
    }
  }

  public final boolean isPlaying() {
    return playing;
  }

  /**
   * The clip's end, or its stop, ends the playing; events of an older player are dropped.
   */
  public final void playerUpdate(Player source, String event, Object data) {
    if (source == player && playing
        && (PlayerListener.END_OF_MEDIA.equals(event) || PlayerListener.STOPPED.equals(event))) {
      playing = false;
      AudioRecorder.getInstance().onPlayStopped();
    }
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("AudioPlayer");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
