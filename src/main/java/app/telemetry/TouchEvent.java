/*
 * Holds a MotionEvent together with an action type and a time offset, for passing as the argument
 * to TouchObserver.update.
 */
package app.telemetry;

import android.view.MotionEvent;

final class TouchEvent {
   final int timeOffset;
   final MotionEvent event;
   final int actionType;

   TouchEvent(MotionEvent event, int actionType, int timeOffset) {
      this.event = event;
      this.timeOffset = timeOffset;
      this.actionType = actionType;
   }
}
