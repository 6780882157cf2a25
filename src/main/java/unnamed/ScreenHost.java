/*
 * Holds the current screen and drives every screen change, paint and input event for it.
 * switchScreen sets previousScreen and currentScreen and starts slideAnimator, which calls move
 * until slideOffset reaches 0, while paint reads both screens and the offset to draw the
 * transition. paint first handles full-screen and size changes, each of which only blanks that
 * frame. Pointer events and dispatchKey pass through the header, search bar and overlay before the
 * screen, and the raw key and tap handlers also track set input sequences. ScreenRepaintTask polls
 * lastInputTime every second for the idle timeout and repaints while the auto-repaint count is
 * above zero.
 */
package unnamed;

import Main.MORANGE;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;
import multime.misc.PublicKeys;

/**
 * Single canvas hosting the CanvasScreens. It paints the current screen and its overlays, routes
 * pointer and key input, animates slide and zoom transitions through slideOffset, and follows key
 * and tap sequences.
 */
public final class ScreenHost extends Canvas implements ScrollTarget, PublicKeys {
    static {
        MultiME.classLoaded("ScreenHost");
    }

    /**
     * __keyPressed hands each press to it after its own bookkeeping, and __keyReleased releases
     * it.
     */
    private KeyRepeater keyRepeater = new KeyRepeater(this);

    /**
     * When set, getActiveScreen returns it in place of currentScreen.
     */
    private static CanvasScreen sharedScreen;

    /**
     * True for the running transition when the two screens differ in zoomTransition, so paint
     * zooms instead of sliding.
     */
    private boolean typeChanged = false;

    // Game action sequences recognised in __keyPressed
    private static int[][] keySequences = {{1, 1, 6, 6, 2, 5, 2, 5, 1, 2, 6, 5}, {1, 1, 6, 6, 2, 5, 2, 5, 5, 2, 6, 1}};

    /**
     * Index of the last matched step in keySequences, or -1 for none; all sequences share this one
     * position.
     */
    private int sequencePos = -1;

    /**
     * Time of the last key or pointer event. pointerPressed and __keyPressed restart their
     * sequences when more than 2000 ms have passed since it, and ScreenRepaintTask compares it
     * against the idle timeout.
     */
    private long lastInputTime = System.currentTimeMillis();

    // Tap sequences in pointerPressed, as multiples of the screen width and height
    private static int[][][] touchZones = {{{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 1}}, {{1, 0}, {1, 0}, {1, 0}, {1, 0}, {1, 0}, {1, 0}, {1, 0}, {1, 0}, {0, 0}}};

    /**
     * Index of the last matched tap, or -1 for none, shared by all zone sets.
     */
    private int touchZonePos = -1;

    /**
     * Set whose tap last matched; paint uses it with touchZonePos to draw a marker.
     */
    private int activeZoneSet = -1;

    /**
     * Taken from the clip size in paint and mirrored into CanvasScreen.screenWidth and
     * CanvasScreen.screenHeight.
     */
    public static int screenWidth;

    public static int screenHeight;

    /**
     * Wanted mode; paint applies it whenever it differs from fullScreenApplied.
     */
    public static boolean fullScreen = true;

    public boolean fullScreenApplied = false;

    private CanvasScreen previousScreen;

    public CanvasScreen currentScreen;

    /**
     * Horizontal transition offset in pixels. 0 means no transition is running, and move moves
     * it back toward 0.
     */
    private int slideOffset = 0;

    private TouchOverlay overlay;

    /**
     * Seconds without input before ScreenRepaintTask shows the idle screen; 0 turns that off.
     */
    private static int idleTimeoutSeconds = 600;

    private ScrollRunner slideAnimator;

    private boolean autoRepaintActive = false;

    public int pointerX = -1;

    public int pointerY = -1;

    /**
     * Integer.MIN_VALUE means no key is held; set in __keyPressed and cleared in __keyReleased.
     */
    public int lastKeyCode = Integer.MIN_VALUE;

    public int lastGameAction = Integer.MIN_VALUE;

    public String lastKeyName = "";

    /**
     * Number of outstanding adjustAutoRepaint(true) calls; autoRepaintActive is true while it is
     * above 0.
     */
    private int autoRepaintCount;

    public boolean pointerDown = false;

    /**
     * Flat list of pairs: a key code as an Integer, followed by its label.
     */
    private Vector keyNameCache = new Vector();

    /**
     * Key code that cachedKeyLabel was built for, so the debug label is rebuilt only when the key
     * changes.
     */
    private int cachedKeyCode = Integer.MIN_VALUE;

    private String cachedKeyLabel = "";

    /**
     * Non-null while the search bar is open.
     */
    private SearchField searchBar;

    public ScreenHost() {
        hasPointerEvents();
        // Applied before the canvas is shown: MicroEmulator keeps the normal-mode offset for a
        // mode first set inside paint.
        setFullScreenMode(fullScreen);
        fullScreenApplied = fullScreen;
        // Screens built before the first paint lay out for this size; paint corrects it.
        CanvasScreen.screenWidth = getWidth();
        CanvasScreen.screenHeight = getHeight();
        overlay = new TouchOverlay(this);
        // Starts the once-a-second idle and auto-repaint check right away.
        MORANGE.instance.timer.schedule(new ScreenRepaintTask(this), 0, 1000);
        slideAnimator = new ScrollRunner(this);
    }

    public final boolean isIdle() {
        if (slideOffset == 0) {
            return true;
        } else {
            return false;
        }
    }

    public final CanvasScreen getActiveScreen() {
        if (sharedScreen == null) {
            return currentScreen;
        } else {
            return sharedScreen;
        }
    }

    public static void setSharedScreen(CanvasScreen screen) {
        sharedScreen = screen;
    }

    public final synchronized void adjustAutoRepaint(boolean enabled) {
        // Enable adds one and disable removes one, never going below 0. Two enables and one
        // disable leave 1, so auto-repaint stays on.
        autoRepaintCount = enabled ? autoRepaintCount + 1 : autoRepaintCount - 1;
        if (autoRepaintCount < 0) autoRepaintCount = 0;
        autoRepaintActive = autoRepaintCount > 0;
        requestRepaint();
        MORANGE.instance.logger.log("AutoRepaintCount: " + autoRepaintCount);
    }

    public final int getTouchState() {
        return TouchOverlay.getState();
    }

    public final void requestRepaint() {
        this.repaint();
    }

    public final void paint(Graphics graphics) {

        // A mode change is applied here, and this frame only blanks the screen white; the
        // requested repaint then draws at the new size.
        if (fullScreenApplied != fullScreen) {
            fullScreenApplied = fullScreen;
            setFullScreenMode(fullScreen);
            this.repaint();
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
            return;
        }

        // The clip size is taken as the screen size. A change blanks this frame, lets the current
        // screen lay out again through onSizeChanged, and leaves drawing to the next repaint.
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        boolean changed = false;
        if (clipWidth != screenWidth) {
            screenWidth = clipWidth;
            CanvasScreen.screenWidth = clipWidth;
            changed = true;
        }
        if (clipHeight != screenHeight) {
            screenHeight = clipHeight;
            CanvasScreen.screenHeight = clipHeight;
            changed = true;
        }
        if (changed) {
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
            this.repaint();
            CanvasScreen screen;
            if ((screen = currentScreen) != null) {
                screen.onSizeChanged();
            }
            return;
        }
        if (currentScreen == null) {
            return;
        }
        if (slideOffset != 0) {
            if (typeChanged) {
                int clipX = graphics.getClipX();
                int clipY = graphics.getClipY();
                int clipWidth1 = graphics.getClipWidth();
                int clipHeight1 = graphics.getClipHeight();
                CanvasScreen drawScreen;
                int drawWidth;
                int drawHeight;
                CanvasScreen scaleScreen;
                // Zoom: one screen is drawn whole, and the other is drawn unscaled inside a
                // centred window sized by slideOffset. Example with a 240x320 screen and
                // slideOffset 120: scaledOffset is 160, the previous screen fills the frame, and
                // the current one shows in a 120x160 window at (60,80) that grows to full size as
                // slideOffset falls to 0.
                int scaledOffset = slideOffset * screenHeight / screenWidth;
                if (slideOffset > 0) {
                    if ((drawScreen = previousScreen) != null) {
                        drawScreen.draw(graphics);
                    }
                    drawWidth = screenWidth - slideOffset;
                    drawHeight = screenHeight - scaledOffset;
                    scaleScreen = currentScreen;
                } else {
                    if ((drawScreen = currentScreen) != null) {
                        drawScreen.draw(graphics);
                    }
                    // With a negative offset the current screen is the backdrop and the previous
                    // screen shrinks: at -60 the window is 60x80 at (90,120).
                    drawWidth = -slideOffset;
                    drawHeight = -scaledOffset;
                    scaleScreen = previousScreen;
                }
                int translateX = (screenWidth - drawWidth) / 2;
                int translateY = (screenHeight - drawHeight) / 2;
                graphics.translate(translateX, translateY);
                graphics.setClip(0, 0, drawWidth, drawHeight);
                if (scaleScreen != null) {
                    scaleScreen.draw(graphics);
                }
                graphics.translate(-translateX, -translateY);
                // Translation and clip are restored so the overlays below draw in screen
                // coordinates.
                graphics.setClip(clipX, clipY, clipWidth1, clipHeight1);
            } else {
                CanvasScreen slideScreen;
                if ((slideScreen = previousScreen) != null) {
                    if (slideOffset > 0) {
                        // The previous screen sits one screen width beside the current one. With
                        // width 240 and slideOffset 100 it is drawn at -140, to the left, and a
                        // negative offset puts it to the right.
                        graphics.translate(slideOffset - CanvasScreen.screenWidth, 0);
                    } else if (slideOffset < 0) {
                        graphics.translate(slideOffset + CanvasScreen.screenWidth, 0);
                    }
                    slideScreen.draw(graphics);
                    // Only x was translated, so only x is undone.
                    graphics.translate(-graphics.getTranslateX(), 0);
                }
                if ((slideScreen = currentScreen) != null) {
                    graphics.translate(slideOffset, 0);
                    slideScreen.draw(graphics);
                    graphics.translate(-graphics.getTranslateX(), 0);
                }
            }
            // During a transition the search bar, loading overlay and dialog are not drawn.
            if (currentScreen.usesTouchOverlay()) {
                overlay.draw(graphics);
            }
            currentScreen.drawOverlay(graphics);
        } else {
            currentScreen.draw(graphics);
            if (currentScreen.usesTouchOverlay()) {
                overlay.draw(graphics);
            }
            currentScreen.drawOverlay(graphics);
            SearchField bar;
            if ((bar = searchBar) != null) {
                bar.paint(graphics);
            }
            LoadingOverlay.draw(graphics);
            Dialog dialog;
            if ((dialog = currentScreen.dialog) != null) {
                dialog.draw(graphics);
            }
        }

        if (DebugScreen.isDebugShown()) {
            graphics.setColor(0xFF0000);
            // The label is rebuilt only when the key code changes. After a release lastKeyCode is
            // MIN_VALUE, so the last label keeps showing.
            if (lastKeyCode > Integer.MIN_VALUE && ((cachedKeyCode != lastKeyCode) || cachedKeyLabel == null)) {
                cachedKeyLabel = new StringBuffer()
                        .append(lastKeyCode)
                        .append(" ")
                        .append(getKeyName(lastKeyCode))
                        .append(" ")
                        .append(getGameAction(lastKeyCode))
                        .toString();
                cachedKeyCode = lastKeyCode;
            }
            graphics.drawString(cachedKeyLabel, (screenWidth - UiAssets.baseFont.stringWidth(cachedKeyLabel)) / 2, screenHeight - UiAssets.fontHeight, 0);
        }
        // One-pixel marker when set 1 is one tap from complete.
        if (activeZoneSet == 1 && touchZonePos == touchZones[1].length - 2) {
            graphics.setColor(0xFF0000);
            graphics.drawLine(0, 0, 1, 0);
        }
    }

    public final void addCommand(Command command) {
    }

    public final void removeCommand(Command command) {
    }

    public final void clearCommandListener() {
        this.setCommandListener(null);
    }

    /**
     * Only a screen that implements CommandListener receives canvas commands.
     */
    public final void updateCommandListener() {
        if (currentScreen instanceof CommandListener) {
            this.setCommandListener((CommandListener) currentScreen);
        }
    }

    /**
     * The order matters: command listener and title are cleared, previousScreen and currentScreen
     * are swapped, then onHide, then the animation, then the search bar and onShow, and finally
     * the listener is rebound.
     */
    public final synchronized void switchScreen(CanvasScreen screen, int transitionType) {
        if (screen == currentScreen) {
            return;
        }
        // Zoom is used when exactly one of the two screens has zoomTransition. transitionType is
        // then forced, and the zooming screen must be a BaseForm for the beforeZoom casts.
        typeChanged = (screen != null) && (currentScreen != null) && (screen.zoomTransition != currentScreen.zoomTransition);
        if (typeChanged) {
            if (screen.zoomTransition) {
                transitionType = 2;
                ((BaseForm) screen).beforeZoomIn();
            } else if (currentScreen.zoomTransition) {
                transitionType = 1;
                ((BaseForm) currentScreen).beforeZoomOut();
            }
        }
        clearCommandListener();
        this.setTitle(null);
        if (currentScreen != null && currentScreen != screen) {
            // This may leave the bar open, because closeSearch returns early when
            // SearchField.isSearchActive() is false.
            closeSearch();
        }
        // Types 1 and 2 put slideOffset at plus or minus one screen width. slideAnimator then
        // scrolls by the opposite amount, and move brings the offset back to 0. Any other type
        // switches at once.
        if (transitionType == 1) {
            slideOffset = +CanvasScreen.screenWidth;
        } else if (transitionType == 2) {
            slideOffset = -CanvasScreen.screenWidth;
        }
        previousScreen = currentScreen;
        currentScreen = screen;
        if (screen instanceof BaseForm) {
            ((BaseForm) screen).prepare();
        }
        // The outgoing screen gets no onHide when the new screen is the idle screen.
        if (previousScreen != null && (screen != IdleScreen.getInstance())) {
            previousScreen.onHide();
        }
        if (transitionType == 1) {
            slideAnimator.scroll(-CanvasScreen.screenWidth);
        } else if (transitionType == 2) {
            slideAnimator.scroll(+CanvasScreen.screenWidth);
        } else {
            slideOffset = 0;
            this.repaint();
        }
        if (currentScreen != null) {
            // The incoming screen decides whether the search bar opens or closes.
            if (currentScreen.opensSearch()) {
                openSearch();
            } else {
                closeSearch();
            }
            currentScreen.onShow();
        }
        updateCommandListener();
        this.setTitle(null);
    }

    public final boolean isDisplayed() {
        if (MORANGE.instance.display.getCurrent() == this) {
            return true;
        } else {
            return false;
        }
    }

    private void onPointerUp() {
        pointerDown = false;
        CanvasScreen screen;
        if ((screen = currentScreen) instanceof BaseForm) {
            // Under paintLock, the BaseForm repaint flag is raised together with the repaint
            // request.
            synchronized (BaseForm.paintLock) {
                BaseForm.repaintNeeded = true;
                this.repaint();
            }
        }
    }

    public final void pointerReleased(int x, int y) {
        pointerDown = false;
        pointerY = -1;
        pointerX = -1;
        lastInputTime = System.currentTimeMillis();
        if (currentScreen == null) {
            return;
        }
        // The overlay is asked only on screens that use it, and the screen gets the release when
        // the overlay does not take it.
        if (!currentScreen.usesTouchOverlay() || !overlay.handlePointerReleased(x, y)) {
            currentScreen.onPointerReleased(x, y);
        }
        onPointerUp();
    }

    public final void pointerDragged(int x, int y) {
        pointerDown = true;
        pointerX = x;
        pointerY = y;
        lastInputTime = System.currentTimeMillis();
        if (currentScreen == null) {
            return;
        }
        if ((!currentScreen.usesTouchOverlay() || !overlay.handlePointerDragged(x, y))) {
            currentScreen.onPointerDragged(x, y);
        }
    }


    /**
     * Gesture tracking runs before the null check, so it works even with no screen. After that,
     * the handlers are tried in order: HeaderBar, search bar, overlay, screen. Unlike release and
     * drag, the overlay gets the press whatever usesTouchOverlay returns.
     */
    public final void pointerPressed(int x, int y) {
        pointerDown = true;
        pointerX = x;
        pointerY = y;
        long currentTime = System.currentTimeMillis();
        // A pause of over 2000 ms restarts tap matching.
        if (currentTime - lastInputTime > 2000) {
            activeZoneSet = -1;
            touchZonePos = -1;
        }
        lastInputTime = currentTime;
        boolean matched = false;
        for (int i = 0; i < touchZones.length; i++) {
            // Each set's next point is the zone at touchZonePos+1, scaled by screen size and
            // matched within 20 pixels on each axis. The first set that matches advances the
            // shared position, and matching its last point resets it and reports that set's index
            // to the logger. Example: set 0 is eight taps near the top-left corner, then one near
            // the bottom-left.
            if (touchZonePos + 1 < touchZones[i].length && (Math.abs(x - (screenWidth * touchZones[i][touchZonePos + 1][0])) <= 20 && Math.abs(y - (screenHeight * touchZones[i][touchZonePos + 1][1])) <= 20)) {
                if (touchZonePos == touchZones[i].length - 2) {
                    activeZoneSet = -1;
                    touchZonePos = -1;
                    MORANGE.instance.logger.onSecretCode(i);
                } else {
                    activeZoneSet = i;
                    touchZonePos++;
                    matched = true;
                }
                break;
            }
        }
        // A tap that matched no set, or that completed one, leaves the position at -1.
        if (!matched) {
            activeZoneSet = -1;
            touchZonePos = -1;
        }
        if (currentScreen == null) {
            return;
        }
        // Sequence tracking is done; from here the handlers are tried in order until one takes the
        // press.
        if (HeaderBar.handlePointer(x, y)) {
            return;
        }

        if (searchBar != null && searchBar.handlePointer(x, y)) {
            return;
        }

        if (!overlay.handlePointerPressed(x, y)) {
            currentScreen.onPointerPressed(x, y);
        }
    }

    public final int getGameAction(int keyCode) {
        try {
            // Codes the platform rejects map to 0.
            return super.getGameAction(keyCode);
        } catch (Exception e) {
            return 0;
        }
    }

    public final String getKeyName(int keyCode) {
        synchronized (keyNameCache) {
            // Scans the cache one pair at a time, in steps of 2.
            for (int i = 0; i < keyNameCache.size(); i += 2) {
                if (((Integer) keyNameCache.elementAt(i)).intValue() == keyCode) {
                    return (String) keyNameCache.elementAt(i + 1);
                }
            }
            String label;
            try {
                // Failed lookups are cached as empty labels too, so each code asks the platform at
                // most once.
                label = StringUtil.sanitize(super.getKeyName(keyCode));
            } catch (Exception e) {
                label = "";
            }
            keyNameCache.addElement(new Integer(keyCode));
            keyNameCache.addElement(label);
            return label;
        }
    }

    public void keyPressed(int keyCode) {
        MultiME.globalKeyPressed(this, keyCode);
    }

    /**
     * The order is: overlay, search bar, star (only when logged in), HeaderBar, KEY_NUM0 for the
     * search bar, then the screen. A key handled by the overlay skips the search bar and the screen,
     * but it still reaches the star, HeaderBar and search bar checks.
     */
    public final void dispatchKey(int keyCode) {
        if (currentScreen == null) {
            return;
        }
        boolean handled = false;
        if (currentScreen.usesTouchOverlay()) {
            // The overlay also gets the game action and the key label.
            handled = overlay.handleKey(keyCode, getGameAction(keyCode), getKeyName(keyCode));
        }
        if (searchBar != null && !handled && searchBar.handleKeyPressed(keyCode, getGameAction(keyCode))) {
            return;
        }
        // Star is taken over by the app only when logged in; otherwise it goes on down the chain.
        if (keyCode == KEY_STAR && MORANGE.instance.isLoggedIn()) {
            MORANGE.handleStarKey();
            return;
        }
        if (HeaderBar.handleKey(keyCode)) {
            return;
        }
        // NUM0 opens search on a searchable screen, and it is consumed even when the bar is
        // already open.
        if (keyCode == KEY_NUM0 && currentScreen != null && currentScreen.isSearchable()) {
            openSearch();
            return;
        }
        // A key the overlay took is not passed to the screen.
        if (!handled) {
            currentScreen.onKeyPressed(keyCode);
        }
    }

    public void keyReleased(int keyCode) {
        MultiME.globalKeyReleased(this, keyCode);
    }

    public final void showNotify() {
        if (currentScreen == null) {
            return;
        }
        // Returning to the canvas runs onShow again for the current screen.
        currentScreen.onShow();
        this.repaint();
    }

    public final void hideNotify() {
    }

    /**
     * Static synchronized, so adding and removing tasks are serialized on the class lock.
     */
    public static synchronized void showBusy(Readiness task) {
        LoadingOverlay.addTask(task);
    }

    public static synchronized void hideBusy(Readiness task) {
        LoadingOverlay.removeTask(task);
    }

    public final void clearSearchBar() {
        if (searchBar != null) {
            searchBar.clear();
        }
    }

    /**
     * Toggles the search bar.
     */
    public final void toggleSearch() {
        if (searchBar == null) {
            openSearch();
        } else {
            closeSearch();
        }
    }

    private void openSearch() {
        if (searchBar != null) {
            return;
        }
        CanvasScreen screen;
        if ((screen = currentScreen) != null && screen.isSearchable()) {
            // The bar starts with the screen's current search text.
            searchBar = new SearchField(screen.getSearchText());
        }
    }

    /**
     * The search bar is kept unless SearchField.isSearchActive() returns true.
     */
    public final void closeSearch() {
        if (searchBar == null) return;
        if (!SearchField.isSearchActive()) {
            return;
        }
        CanvasScreen screen;
        if ((screen = currentScreen) != null && screen.isSearchable()) {
            // The screen's search filter is cleared before the bar is dropped.
            screen.applySearch(null);
        }
        searchBar.cancel();
        searchBar = null;
    }

    public final void move(int amount, ScrollRunner source) {
        slideOffset += amount;
        // Clamps at 0 so the offset never overshoots: a positive move stops at 0 from below, and a
        // negative one stops at 0 from above. Example: 240 moved by -100 is 140, and 40 moved by
        // -100 would be -60 and becomes 0.
        if (amount > 0 ? slideOffset > 0 : (amount < 0 && slideOffset < 0)) {
            slideOffset = 0;
        }
        this.repaint();
    }

    public static int getIdleTimeout() {
        return idleTimeoutSeconds;
    }

    public static long getLastInputTime(ScreenHost screen) {
        return screen.lastInputTime;
    }

    public static long setLastInputTime(ScreenHost screen, long value) {
        return screen.lastInputTime = value;
    }

    public static boolean isAutoRepaintActive(ScreenHost screen) {
        return screen.autoRepaintActive;
    }

    // Restores the static state set up by the class initializer
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ScreenHost");
        keySequences = new int[][]{{1, 1, 6, 6, 2, 5, 2, 5, 1, 2, 6, 5}, {1, 1, 6, 6, 2, 5, 2, 5, 5, 2, 6, 1}};
        touchZones = new int[][][]{{{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 1}}, {{1, 0}, {1, 0}, {1, 0}, {1, 0}, {1, 0}, {1, 0}, {1, 0}, {1, 0}, {0, 0}}};
        fullScreen = true;
        idleTimeoutSeconds = 600;
    }

    /**
     * Also records the last key for the debug label before handing the press to keyRepeater.
     */
    public void __keyPressed(int keyCode) {
        int gameAction = getGameAction(keyCode);
        // Any key press cancels a tap sequence in progress.
        touchZonePos = -1;
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastInputTime > 2000) {
            sequencePos = -1;
        }
        lastInputTime = currentTime;
        boolean matched = false;
        for (int i = 0; i < keySequences.length; i++) {
            // Same shared-position matching as touchZones, but on game actions: the first sequence
            // whose next step equals gameAction advances. Both sequences share their first eight
            // steps, and finishing the last step reports that sequence's index.
            if (sequencePos + 1 < keySequences[i].length && gameAction == keySequences[i][sequencePos + 1]) {
                if (sequencePos == keySequences[i].length - 2) {
                    sequencePos = -1;
                    MORANGE.instance.logger.onSecretCode(i);
                } else {
                    sequencePos++;
                    matched = true;
                }
                break;
            }
        }
        if (!matched) {
            sequencePos = -1;
        }
        // Recorded for the debug label in paint.
        lastKeyCode = keyCode;
        lastGameAction = gameAction;
        lastKeyName = getKeyName(keyCode);
        if (DebugScreen.isDebugShown()) {
            this.repaint();
        }
        keyRepeater.press(keyCode);
    }

    public void keyRepeated(int keyCode) {
        MultiME.globalKeyRepeated(this, keyCode);
    }

    public void __keyRepeated(int keyCode) {
    }

    public void __keyReleased(int keyCode) {
        lastGameAction = Integer.MIN_VALUE;
        lastKeyCode = Integer.MIN_VALUE;
        lastKeyName = "";
        keyRepeater.release(keyCode);
        if (currentScreen == null) {
            return;
        }
    }

    // Resets the static state
    public static void staticSuperCleaningRoutine() {
        // An idle timeout of 0 also turns off the idle-screen check in ScreenRepaintTask.
        sharedScreen = null;
        screenWidth = 0;
        screenHeight = 0;
        fullScreen = false;
        idleTimeoutSeconds = 0;
    }
}
