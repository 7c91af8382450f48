/*
 * Sends wish-list entry changes as an in-process broadcast through LocalBroadcastManager, using
 * the static Companion. CartPresenter calls it after a successful wish-list add.
 */
package app.presenter;

import android.content.Context;
import android.content.Intent;

public final class EntryUpdatePresenter extends ContextPresenter<Object> implements Runnable
{
    protected EntryUpdatePresenter()
    {
        super(null);
    }

    @Override
    public void run()
    {
    }
    
    public static final Companion Companion = new Companion();

    public static final class Companion
    {
        private Companion() { }
        
        public final void notifyEntryUpdated(Context context, String wishListName, String entryCode, int desired)
        {
            final Intent intent = new Intent("ENTRY_UPDATED_ACTION");
            // Receivers registered for ENTRY_UPDATED_ACTION on the same LocalBroadcastManager read
            // the entry code, wish-list name and desired quantity from these extras.
            intent.putExtra("ENTRY_EXTRA_CODE", entryCode);
            intent.putExtra("ENTRY_EXTRA_WISH_LIST", wishListName);
            intent.putExtra("ENTRY_EXTRA_DESIRED", desired);
            
            final androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcast = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
            // The broadcast is delivered only to receivers inside this app process.
            localBroadcast.sendBroadcast(intent);
        }
    }
}
