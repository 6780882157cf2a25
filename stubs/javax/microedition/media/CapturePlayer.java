// Stand-in for the phone's camera and microphone (a device MicroEmulator lacks), reached through
// Manager.createPlayer("capture://video") or ("capture://audio"), and for its AMR decoder (MicroEmulator has no
// AMR player), reached through Manager.createPlayer(stream, "audio/amr"). A Player with the MIDP life cycle and
// events (STARTED, STOPPED, END_OF_MEDIA, CLOSED, delivered in order on the player's own event thread; a live
// capture never reaches END_OF_MEDIA). An AMR clip ("#!AMR\n", then frames of 20 ms) is read and its frames
// counted; it plays silently and reaches END_OF_MEDIA once its frames' time has passed. The camera's
// VideoControl draws nothing on the viewfinder canvas; getSnapshot returns a generated picture (sky, sun,
// ground) encoded as PNG or JPEG at the size asked for, 320x240 when none is. The microphone's RecordControl
// counts the time it records while the player is started; commit() writes that many seconds of a quiet 440 Hz
// tone as WAV (8 kHz, 16 bit, mono) to the stream given.
package javax.microedition.media;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.microemu.MIDletBridge;

final class CapturePlayer implements Player {
    private final Control control;
    private final String contentType;
    private final Vector<PlayerListener> listeners = new Vector<PlayerListener>();
    private final ExecutorService events = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "capture player events");
        thread.setDaemon(true);
        return thread;
    });
    private int state = UNREALIZED;
    /** Media time in microseconds before the current start, and when (ms) the current start began. */
    private long mediaTime;
    private long startedAt;
    /** An AMR clip's length in microseconds; -1 for a live capture. */
    private long duration = -1;
    /** Bytes of each AMR frame, its header byte included, by frame type (bits 3 to 6 of the header). */
    private static final int[] AMR_FRAME_BYTES = {13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1};

    CapturePlayer(boolean video) {
        control = video ? new Camera() : new Microphone();
        contentType = video ? "video/x-raw" : "audio/x-wav";
    }

    /** A player of the AMR clip in stream. */
    CapturePlayer(InputStream stream) throws IOException, MediaException {
        control = null;
        contentType = "audio/amr";
        ByteArrayOutputStream clip = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = stream.read(buffer)) > 0; ) {
            clip.write(buffer, 0, n);
        }
        byte[] data = clip.toByteArray();
        if (!new String(data, 0, Math.min(6, data.length), "ISO-8859-1").equals("#!AMR\n")) {
            throw new MediaException("not an AMR clip");
        }
        int frames = 0;
        for (int at = 6; at < data.length; at += AMR_FRAME_BYTES[(data[at] >> 3) & 15]) {
            frames++;
        }
        duration = frames * 20000L;
    }

    private void checkNotClosed() {
        if (state == CLOSED) {
            throw new IllegalStateException("player closed");
        }
    }

    private void checkRealized() {
        checkNotClosed();
        if (state == UNREALIZED) {
            throw new IllegalStateException("player not realized");
        }
    }

    private void post(final String event, final Object data) {
        final Object[] targets = listeners.toArray();
        events.execute(() -> {
            for (Object listener : targets) {
                ((PlayerListener) listener).playerUpdate(this, event, data);
            }
        });
    }

    public synchronized void realize() {
        checkNotClosed();
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public synchronized void prefetch() {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public synchronized void start() {
        prefetch();
        if (state != STARTED) {
            state = STARTED;
            startedAt = System.currentTimeMillis();
            if (control instanceof Microphone) {
                ((Microphone) control).resume();
            }
            post(PlayerListener.STARTED, Long.valueOf(mediaTime));
            if (duration >= 0) {
                final long begun = startedAt;
                Thread end = new Thread(() -> endOfMedia(begun), "clip end");
                end.setDaemon(true);
                end.start();
            }
        }
    }

    /** The clip's end, unless the start at begun was stopped before its time passed. */
    private void endOfMedia(long begun) {
        long left;
        synchronized (this) {
            left = (duration - mediaTime) / 1000 - (System.currentTimeMillis() - begun);
        }
        try {
            Thread.sleep(Math.max(0, left));
        } catch (InterruptedException e) {
            return;
        }
        synchronized (this) {
            if (state == STARTED && startedAt == begun) {
                halt();
                mediaTime = 0;
                post(PlayerListener.END_OF_MEDIA, Long.valueOf(duration));
            }
        }
    }

    /** Leaves STARTED; the STOPPED event is posted only by stop(), not by close(). */
    private void halt() {
        if (control instanceof Microphone) {
            ((Microphone) control).pause();
        }
        mediaTime = getMediaTime();
        state = PREFETCHED;
    }

    public synchronized void stop() {
        checkNotClosed();
        if (state == STARTED) {
            halt();
            post(PlayerListener.STOPPED, Long.valueOf(mediaTime));
        }
    }

    public synchronized void deallocate() {
        stop();
        if (state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public synchronized void close() {
        if (state == CLOSED) {
            return;
        }
        if (state == STARTED) {
            halt();
        }
        state = CLOSED;
        post(PlayerListener.CLOSED, null);
        events.shutdown();
        MIDletBridge.removeMediaPlayer(this);
    }

    public synchronized long setMediaTime(long now) throws MediaException {
        checkRealized();
        throw new MediaException("a live capture has no media time to set");
    }

    public synchronized long getMediaTime() {
        checkNotClosed();
        return mediaTime + (state == STARTED ? (System.currentTimeMillis() - startedAt) * 1000 : 0);
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        checkNotClosed();
        return duration >= 0 ? duration : TIME_UNKNOWN;
    }

    public String getContentType() {
        checkRealized();
        return contentType;
    }

    /**
     * The count is checked but never stored, so a clip always plays once, unlike MMAPI, where
     * setLoopCount makes the player repeat that many times, or without end for -1.
     */
    public synchronized void setLoopCount(int count) {
        checkNotClosed();
        if (state == STARTED) {
            throw new IllegalStateException("player started");
        }
        if (count == 0) {
            throw new IllegalArgumentException("loop count 0");
        }
    }

    public void addPlayerListener(PlayerListener listener) {
        checkNotClosed();
        if (listener != null) {
            listeners.addElement(listener);
        }
    }

    public void removePlayerListener(PlayerListener listener) {
        checkNotClosed();
        listeners.removeElement(listener);
    }

    public Control[] getControls() {
        checkRealized();
        return control == null ? new Control[0] : new Control[] { control };
    }

    /** "VideoControl" or "RecordControl", with or without the package javax.microedition.media.control. */
    public Control getControl(String controlType) {
        checkRealized();
        if (controlType == null) {
            throw new IllegalArgumentException("null control type");
        }
        String name = controlType.indexOf('.') < 0 ? "javax.microedition.media.control." + controlType : controlType;
        Class<?> type = control instanceof Camera ? VideoControl.class : RecordControl.class;
        return control != null && name.equals(type.getName()) ? control : null;
    }

    private final class Camera implements VideoControl {
        private Canvas canvas;

        public Object initDisplayMode(int mode, Object arg) {
            if (canvas != null) {
                throw new IllegalStateException("display mode already set");
            }
            // Only USE_DIRECT_VIDEO on a Canvas is accepted; MMAPI also defines USE_GUI_PRIMITIVE,
            // which returns a GUI item holding the video.
            if (mode != USE_DIRECT_VIDEO || !(arg instanceof Canvas)) {
                throw new IllegalArgumentException("only USE_DIRECT_VIDEO on a Canvas");
            }
            canvas = (Canvas) arg;
            return null;
        }

        /**
         * The size is only validated here and nothing is resized, whereas a real VideoControl
         * scales the shown video to it.
         */
        public void setDisplaySize(int width, int height) {
            checkDisplay();
            if (width <= 0 || height <= 0) {
                throw new IllegalArgumentException("display size " + width + "x" + height);
            }
        }

        /**
         * The argument is ignored, unlike MMAPI, where setVisible shows or hides the video.
         */
        public void setVisible(boolean visible) {
            checkDisplay();
        }

        private void checkDisplay() {
            checkNotClosed();
            if (canvas == null) {
                throw new IllegalStateException("initDisplayMode not called");
            }
        }

        /** imageType is "encoding=png|jpeg[&width=W&height=H]"; null means PNG at the default size. */
        public byte[] getSnapshot(String imageType) throws MediaException {
            checkDisplay();
            String encoding = "png";
            int width = 320;
            int height = 240;
            try {
                for (String param : (imageType == null ? "" : imageType).split("&")) {
                    String[] pair = param.split("=", 2);
                    if (pair[0].equals("encoding") && pair.length == 2) {
                        encoding = pair[1];
                    } else if (pair[0].equals("width") && pair.length == 2) {
                        width = Integer.parseInt(pair[1]);
                    } else if (pair[0].equals("height") && pair.length == 2) {
                        height = Integer.parseInt(pair[1]);
                    } else if (imageType != null) {
                        throw new MediaException("bad image type " + imageType);
                    }
                }
            } catch (NumberFormatException e) {
                throw new MediaException("bad image type " + imageType);
            }
            if (!(encoding.equals("png") || encoding.equals("jpeg")) || width <= 0 || height <= 0) {
                throw new MediaException("unsupported image type " + imageType);
            }
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setPaint(new GradientPaint(0, 0, new Color(0x6fa8dc), 0, height, new Color(0xfce5cd)));
            g.fillRect(0, 0, width, height);
            int r = Math.max(1, Math.min(width, height) / 6);
            g.setColor(new Color(0xf1c232));
            g.fillOval(width * 2 / 3 - r, height / 4 - r, 2 * r, 2 * r);
            g.setColor(new Color(0x6aa84f));
            g.fillRect(0, height * 3 / 4, width, height - height * 3 / 4);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, encoding, out);
            } catch (IOException e) {
                throw new MediaException(e.toString());
            }
            return out.toByteArray();
        }
    }

    private final class Microphone implements RecordControl {
        private static final float RATE = 8000f;
        private OutputStream stream;
        private boolean uncommitted;
        private boolean recording;
        /** Microseconds recorded so far, and when (ms) the current stretch began, -1 when none runs. */
        private long recorded;
        private long since = -1;

        void resume() {
            if (recording) {
                since = System.currentTimeMillis();
            }
        }

        void pause() {
            if (since >= 0) {
                recorded += (System.currentTimeMillis() - since) * 1000;
                since = -1;
            }
        }

        public void setRecordStream(OutputStream stream) {
            synchronized (CapturePlayer.this) {
                if (stream == null) {
                    throw new IllegalArgumentException("null stream");
                }
                if (uncommitted) {
                    throw new IllegalStateException("recording not committed");
                }
                this.stream = stream;
            }
        }

        public String getContentType() {
            return "audio/x-wav";
        }

        public void startRecord() {
            synchronized (CapturePlayer.this) {
                if (stream == null) {
                    throw new IllegalStateException("no record stream");
                }
                uncommitted = true;
                if (!recording) {
                    recording = true;
                    if (state == STARTED) {
                        resume();
                    }
                }
            }
        }

        public void stopRecord() {
            synchronized (CapturePlayer.this) {
                pause();
                recording = false;
            }
        }

        public void commit() throws IOException {
            synchronized (CapturePlayer.this) {
                if (stream == null) {
                    throw new IllegalStateException("no record stream");
                }
                stopRecord();
                int frames = (int) (recorded * (long) RATE / 1000000);
                byte[] pcm = new byte[frames * 2];
                for (int i = 0; i < frames; i++) {
                    int sample = (int) (Math.sin(2 * Math.PI * 440 * i / RATE) * 2000);
                    pcm[2 * i] = (byte) sample;
                    pcm[2 * i + 1] = (byte) (sample >> 8);
                }
                AudioFormat format = new AudioFormat(RATE, 16, 1, true, false);
                AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, frames),
                        AudioFileFormat.Type.WAVE, stream);
                stream = null;
                uncommitted = false;
                recorded = 0;
            }
        }
    }
}
