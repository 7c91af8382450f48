/*
 * Turns touch notifications into a semicolon-separated event string kept in EventResult's static
 * fields. A TouchEvent argument appends entries carrying the time since the previous event and
 * updates running totals and counters. A null argument instead makes reporting calls at the counts
 * that shouldReport picks.
 */
package app.telemetry;

import android.os.Build;
import android.view.MotionEvent;

import com.cyberfend.cyfsecurity.AttemptSender;
import com.cyberfend.cyfsecurity.ErrorRecorder;
import com.cyberfend.cyfsecurity.EventResult;
import com.cyberfend.cyfsecurity.Logger;
import com.cyberfend.cyfsecurity.PointerState;
import com.cyberfend.cyfsecurity.SessionState;

import java.util.Observable;
import java.util.Observer;

public final class TouchObserver implements Observer {
   private final PointerState pointerState = new PointerState(this);
   long lastEventTime = 0L;

   // True on the 1st and 6th count, then on every 10th count after the 6th.
   private static boolean shouldReport() {
      // Example: counts 1, 6, 16 and 26 report, while 7 and 11 do not, since (11 - 6) % 10 is 5.
      long count = EventResult.totalTime;
      return count == 1L || count == 6L || count > 6L && (count - 6L) % 10L == 0L;
   }

   @Override
   public final void update(Observable observable, Object arg) {
      try {
         if(arg == null) {
            if(shouldReport()) {
               com.cyberfend.cyfsecurity.a.d().g();
            }

            // Checks the count again and also needs the stop flag set before sending an attempt.
            if(SessionState.stopRequested && shouldReport()) {
               AttemptSender.sendAutoAttempt(1);
            }
         } else {
            // A non-null argument of another type throws ClassCastException here, which the catch
            // below logs.
            TouchEvent touchEvent = (TouchEvent)arg;
            PointerState state = this.pointerState;
            long previousTime = 0L;
            // With no observer available, previousTime stays 0 and the delta becomes the raw event
            // time.
            TouchObserver observer = state.touchObserverRef.get();
            if(observer != null) {
               previousTime = observer.lastEventTime;
            }

            state.pointerCount = touchEvent.event.getPointerCount();
            // Action type 1 emits one entry per pointer, and those entries differ only in tool
            // type; any other type emits a single entry.
            if(touchEvent.actionType == 1) {
               state.pointerIndex = 0;

               while(state.pointerIndex < state.pointerCount) {
                  // getToolType needs API 14, so older devices record -1.
                  if(Build.VERSION.SDK_INT >= 14) {
                     state.toolType = touchEvent.event.getToolType(state.pointerIndex);
                  } else {
                     state.toolType = -1;
                  }

                  // Example: offset 3, event time 1500, previous 1200, two pointers and tool 1
                  // give 3,300,0,0,2,1,1,-1;.
                  state.eventString = touchEvent.timeOffset + "," + (touchEvent.event.getEventTime() - previousTime) + ",0,0," + touchEvent.event.getPointerCount() + ",1," + state.toolType + ",-1;";
                  EventResult.eventId += state.eventString;
                  // Adds delta plus offset once per appended entry, so a two-pointer event adds it
                  // twice.
                  EventResult.startTime += touchEvent.event.getEventTime() - previousTime + touchEvent.timeOffset;
                  EventResult.count++;
                  state.pointerIndex++;
               }
            } else {
               if(Build.VERSION.SDK_INT >= 14) {
                  MotionEvent event = touchEvent.event;
                  // getActionIndex selects the pointer that caused this action.
                  state.toolType = event.getToolType(event.getActionIndex());
               } else {
                  state.toolType = -1;
               }

               state.eventString = touchEvent.timeOffset + "," + (touchEvent.event.getEventTime() - previousTime) + ",0,0," + touchEvent.event.getPointerCount() + ",1," + state.toolType + ",-1;";
               EventResult.eventId += state.eventString;
               EventResult.startTime += touchEvent.event.getEventTime() - previousTime + touchEvent.timeOffset;
               ++ EventResult.successes;
            }

            StringBuilder debugMessage = new StringBuilder("Count: ");
            debugMessage.append(EventResult.totalTime);
            debugMessage.append(", Touch String ");
            debugMessage.append(state.eventString);
            // Stored after the entries are built, so the next event's delta is measured from this
            // one.
            this.lastEventTime = touchEvent.event.getEventTime();
         }
      } catch (Exception e) {
         // Failures are logged and recorded, not thrown back to the notifying Observable.
         Logger.warn("TouchManager", "Exception in processing touch event", e);
         ErrorRecorder.recordError(e);
      }
   }
}
