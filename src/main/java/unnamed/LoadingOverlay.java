/*
 * Draws a spinning progress image over the canvas while tasks are pending. The static initializer
 * creates one instance, whose background thread waits until addTask marks it active. The thread
 * then advances frameIndex about every 100 ms and repaints CanvasScreen until removeTask empties
 * the list. draw paints the background and the current frame, centred and raised by the header
 * height, only when every pending task reports ready.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class LoadingOverlay implements Runnable
{
	/**
	 * Tasks that keep the overlay on; addTask ignores duplicates.
	 */
	private Vector pending;
	public static int frameIndex;
	private static Image currentFrame;
	private static LoadingOverlay instance;
	/**
	 * Set by addTask and cleared by removeTask when the list empties; while false, drawOverlay
	 * draws nothing and the thread stops animating.
	 */
	private boolean active;
	private long lastRepaintTime;

	static
	{
		MultiME.classLoaded("LoadingOverlay");
		currentFrame = UiAssets.emptyImage;
		if (instance == null)
		{
			new LoadingOverlay();
		}
	}

	private LoadingOverlay()
	{
		pending = new Vector();
		active = false;
		lastRepaintTime = -1L;
		instance = this;
		new Thread(this).start();
	}

	private static void updateFrame()
	{
		// The modulo keeps the index inside the frame array.
		int idx = frameIndex % UiAssets.spinFrames.length;
		currentFrame = UiAssets.spinFrames[idx];
	}

	public static void addTask(Readiness task)
	{
		synchronized (instance.pending)
		{
			if (instance.pending.contains(task))
			{
				return;
			}
			instance.pending.addElement(task);
		}

		// Notify under the instance lock, the one run waits on.
		synchronized (instance)
		{
			instance.active = true;
			instance.notifyAll();
		}
	}

	public static void removeTask(Readiness task)
	{
		synchronized (instance.pending)
		{
			instance.pending.removeElement(task);
			if (instance.pending.isEmpty())
			{
				instance.active = false;
			}
		}
	}

	public final void run()
	{
		while (true)
		{
			synchronized (this)
			{
				// Wait only when there is nothing to animate.
				if (!active || pending.isEmpty())
				{
					try
					{
						wait();
					}
					catch (Exception e)
					{
					}
				}
			}

			while (active)
			{
				updateFrame();
				long now = System.currentTimeMillis();
				// Example: a frame painted at 1000 ms and a check at 1050 ms sleep 100 ms and
				// retry without advancing.
				if ((lastRepaintTime >= 0L) && ((now - lastRepaintTime) < 100L))
				{
					try
					{
						Thread.sleep(100L);
					}
					catch (Exception e)
					{
					}
					continue;
				}
				lastRepaintTime = now;
				frameIndex = (frameIndex + 1) % UiAssets.spinFrames.length;
				CanvasScreen.instance.repaint();
			}
			// One more repaint after deactivation redraws the canvas without the overlay.
			CanvasScreen.instance.repaint();
		}
	}

	public static int getFrameHeight()
	{
		int idx = frameIndex % UiAssets.spinFrames.length;
		return UiAssets.spinFrames[idx].getHeight() - HeaderBar.getHeaderHeight();
	}

	public static void draw(Graphics g)
	{
		instance.drawOverlay(g);
	}

	private void drawOverlay(Graphics g)
	{
		if (!active)
		{
			return;
		}
		if (!pending.isEmpty())
		{
			boolean allReady = true;
			synchronized (pending)
			{
				for (int i = 0; i < pending.size(); i++)
				{
					if (!((Readiness) pending.elementAt(i)).isReady())
					{
						allReady = false;
						break;
					}
				}
			}
			if (allReady)
			{
				int statusH = HeaderBar.getHeaderHeight();
				g.drawImage(UiAssets.spinBackground, (CanvasScreen.screenWidth - UiAssets.spinBackground.getWidth()) / 2, (CanvasScreen.screenHeight - UiAssets.spinBackground.getHeight()) / 2 - statusH, 0);
				g.drawImage(currentFrame, (CanvasScreen.screenWidth - currentFrame.getWidth()) / 2, (CanvasScreen.screenHeight - currentFrame.getHeight()) / 2 - statusH, 0);
			}
		}
	}

	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("LoadingOverlay");
		currentFrame = UiAssets.emptyImage;
		if (instance == null)
		{
			new LoadingOverlay();
		}
	}

	public static void staticSuperCleaningRoutine()
	{
		frameIndex = 0;
		currentFrame = null;
		instance = null;
	}

}
