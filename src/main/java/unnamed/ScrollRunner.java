/*
 * Animates a scroll of a given distance on a ScrollTarget by running itself again and again on the
 * display's event queue through callSerially. scroll resets the state and sends a zero move first.
 * Each run then moves by a share of the remaining distance, based on the time since the previous
 * step. Once the delay has passed, the rest is moved in one jump.
 */
package unnamed;

import Main.MORANGE;

import multime.MultiME;

public final class ScrollRunner implements Runnable
{
  private int delay;

  private ScrollTarget target;
  private int remaining;
  private long lastTime = -1;
  private long startTime = -1;
  private int direction;
  private int steps;
  private boolean done = true;

  private static final int MAX_DELAY = 180;

  static
  {
    MultiME.classLoaded("ScrollRunner");
  }

  public ScrollRunner(ScrollTarget target)
  {
    this.target = target;
    this.delay = MAX_DELAY;
  }

  public ScrollRunner(ScrollTarget target, boolean slow)
  {
    this.target = target;
    this.delay = MAX_DELAY;
  }

  public final void scroll(int x)
  {
    this.direction = x >= 0 ? 1 : -1;
    this.remaining = Math.abs(x);
    this.startTime = this.lastTime = -1;
    this.steps = 0;
    this.done = false;

    this.target.move(0, this);

    MORANGE.instance.display.callSerially(this);
  }

  public final void run()
  {
    long millis = System.currentTimeMillis();
    // The first run only records the start time and moves one pixel in the scroll direction. Each
    // later step moves diff * remaining / delay, with a minimum of one. Example: 20 ms after the
    // last step, with 90 left and a delay of 180, it moves 10.
    int diff = this.lastTime < 0 ? 0 : Math.max(1, (int) (millis - this.lastTime));
    int dist = 0;

    if (this.startTime < 0)
    {
      this.startTime = millis;
    }
    else
    {
      dist = Math.max(1, diff * this.remaining / this.delay)
      * this.direction;

      // Once the delay has passed, jump over the rest at once
      if (millis - this.startTime > this.delay)
      {
        dist = this.remaining * this.direction;
        this.remaining = 0;
        this.done = true;
      }
    }

    this.steps++;

    if (dist == 0)
    {
      dist = this.direction;
    }
    // What is left for the next steps; the final jump moves exactly the rest.
    this.remaining -= dist * this.direction;

    if (dist != 0)
    {
      this.lastTime = millis;
    }

    this.target.move(dist, this);

    if (!this.done)
    {
      MORANGE.instance.display.callSerially(this);
    }
  }

  public static void staticClinitSuperClone()
  {
    MultiME.classLoaded("ScrollRunner");
  }

  public static void staticSuperCleaningRoutine()
  {
  }
}
