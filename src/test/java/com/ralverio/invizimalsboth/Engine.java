package com.ralverio.invizimalsboth;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * What reached the engine: the native stand-in logs each NovaLib call under the tag NovaLib.
 */
class Engine
{
    private int seen = 0;

    static List<String> calls()
    {
        return logs("NovaLib");
    }

    /**
     * The messages logged under tag, as the analytics stand-in logs its events.
     */
    static List<String> logs(String tag)
    {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            messages.add(item.msg);
        return messages;
    }

    static boolean received(String call)
    {
        return calls().contains(call);
    }

    /**
     * Runs the main looper until a call starting with prefix arrives after the last one awaited.
     */
    String await(String prefix) throws InterruptedException
    {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20))
        {
            shadowOf(Looper.getMainLooper()).idle();
            List<String> calls = calls();
            for (int i = seen; i < calls.size(); i++)
            {
                if (calls.get(i).startsWith(prefix))
                {
                    seen = i + 1;
                    return calls.get(i);
                }
            }
        }
        fail("no " + prefix + " after " + calls().subList(seen, calls().size()));
        return null;
    }
}
