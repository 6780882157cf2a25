package unnamed;

import Main.MORANGE;

import javax.microedition.lcdui.Canvas;

import multime.MultiME;

public final class KeyRepeater extends Thread {
	private static ScreenHost screen;

	private Object lock = new Object();

	private int keyCode;

	private boolean held;

	private long pressTime;

	// presses not yet taken by run(), so one made while it is busy is not lost
	private int pending;

	// per level: { time held before moving to the next level, repeat delay }
	private static int[][] repeatSchedule;

	static {
		MultiME.classLoaded( "KeyRepeater" );
		// While held under 400 ms the key repeats every 400 ms; past 400 ms it repeats every 50
		// ms, and past 1000 ms every 1 ms. The last threshold is never checked, because the level
		// stops at 2.
		repeatSchedule = new int[][] { { 400, 400 }, { 1000, 50 }, { 2000, 1 }, };
	}

	private int repeatLevel = 0;

	public KeyRepeater( ScreenHost screen ) {
		// screen is static, so the last constructed repeater sets it for all of them.
		KeyRepeater.screen = screen;
		start();
	}

	public final void press( int keyCode ) {
		synchronized ( this.lock ) {
			this.keyCode = keyCode;
			this.held = true;
			this.pressTime = System.currentTimeMillis();
			this.pending++;
			this.lock.notifyAll();
		}
	}

	/**
	 * Uses this object's monitor rather than lock, so it wakes the repeat wait early.
	 */
	public final synchronized void release( int keyCode ) {
		this.keyCode = keyCode;
		this.repeatLevel = 0;
		this.pressTime = 0L;
		this.held = false;
		notifyAll();
	}

	public final void run() {
		for ( ;; ) {
			// wait until a key press wakes us up
			synchronized ( this.lock ) {
				try {
					while ( this.pending == 0 ) {
						this.lock.wait();
					}
					this.pending--;
				} catch ( Exception localException1 ) {
				}
			}
			// The game action is taken once per press; only direction keys go on to repeat.
			int actionCode = screen.getGameAction( keyCode );

			try {
				int waitlevel = 0;
				do {
					if ( !screen.isShown() ) {
						// a screen or dialog has been called
						// suspend KeyRepeater until shown
						release( keyCode );
						break;
					}
					try {
						screen.dispatchKey( this.keyCode );
					} catch ( Throwable e ) {
				        MORANGE.instance.logger.log( "TCKT1: " + e);
					}
					// for UP/DOWN/LEFT/RIGHT game actions
					// let these keys repeat
					if ( ! ( actionCode == Canvas.UP
							|| actionCode == Canvas.DOWN
							|| actionCode == Canvas.LEFT
							|| actionCode == Canvas.RIGHT ) ) {
						break;
					}
					synchronized ( this ) {
						try {
							wait( repeatSchedule[ repeatLevel ][ 1 ] );
						} catch ( Exception localException2 ) {
						}
					}
					if ( !held ) {
						// no key pressed
						break;
					}
					// key still held: speed up once held long enough
					if ( this.repeatLevel + 1 < repeatSchedule.length
							&& System.currentTimeMillis() - this.pressTime > repeatSchedule[ repeatLevel ][ 0 ] ) {
						++this.repeatLevel;
					}
				} while ( held );
			} catch ( Throwable e ) {
		        MORANGE.instance.logger.log( "TCKT2: " + e);
			}
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded( "KeyRepeater" );
		repeatSchedule = new int[][] { { 400, 400 }, { 1000, 50 }, { 2000, 1 }, };
	}

	public static void staticSuperCleaningRoutine() {
		screen = null;
	}
}
