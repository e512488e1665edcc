package net.dalribex.app.libs.os;

import android.os.AsyncTask;
import android.os.Build;

import net.dalribex.app.libs.widget.MobWebView;

public class AsyncTaskCompat {
    private static final String nullTaskMessage;

    static {
        char[] value = "".toCharArray();
        int length = value.length;
        char[] obj = value;
        int i = 0;
        while (i < length) {
            obj[i] = (char) (((i % 7) != 0 ? (i % 7) != 1 ? (i % 7) != 2 ? (i % 7) != 3 ? (i % 7) != 4 ? (i % 7) != 5 ? 15 : 52 : 107 : 33 : 39 : 99 : 11) ^ obj[i]);
            i++;
        }
        nullTaskMessage= new String(obj).intern();
    }

    public static AsyncTask executeParallel(AsyncTask task, Object[] params) {
        int controlFlag = SdkPreferenceCompat.controlFlag;
        if (task == null) {
            try{
                throw new IllegalArgumentException(nullTaskMessage);
            }catch(IllegalArgumentException e){
                throw e;
            }
        }

        if (Build.VERSION.SDK_INT >= 11) {
            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            }catch(IllegalArgumentException e){
                throw e;
            }
            if (controlFlag == 0) return task;
            MobWebView.controlCounter++;
        }
        task.execute(params);
        return task;
    }
}
