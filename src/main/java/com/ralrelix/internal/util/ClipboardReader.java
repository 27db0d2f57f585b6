/*
 * Returns the text of the first item on the system clipboard. It returns null when the clipboard
 * setting is off, the service or clip is absent, the clip has no items, or the item has no text.
 * Any runtime exception raised while reading is caught and also gives null, so callers only ever
 * need a null check.
 */
package com.ralrelix.internal.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;
import com.ralrelix.internal.AppSettings;

public class ClipboardReader
{
    private static Logger      logger = LoggerFactory.getLogger(ClipboardReader.class.getName());
    private        Context     context;
    private        AppSettings settings;

    public ClipboardReader(AppSettings settings, Context context)
    {
        this.context = context;
        this.settings = settings;
    }

    public final String readClipboardText()
    {
        try
        {
            // Checked before the clipboard service is touched, so a disabled setting never reads
            // the clipboard.
            if (!settings.clipboard.isEnabled())
            {
                return null;
            }
            // get access to the system clipboard
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard == null)
            {
                return null;
            }
            // see if there is data
            if (!clipboard.hasPrimaryClip())
            {
                return null;
            }
            final ClipData clip = clipboard.getPrimaryClip();
            if (clip == null)
            {
                return null;
            }
            // check to see if at least 1 item
            if (clip.getItemCount() <= 0)
            {
                return null;
            }
            // Only the first item is read; any later items are ignored.
            final ClipData.Item item = clip.getItemAt(0);
            if (item == null)
            {
                return null;
            }
            final CharSequence text = item.getText();
            // getText is null for items that hold only a URI or an intent.
            return ((text != null) ? text.toString() : null);
        }
        catch (RuntimeException e)
        {
            // clipboard could not be read; no text is returned
        }
        return null;
    }
}
