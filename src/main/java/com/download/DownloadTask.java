/*
 * Runs one resumable HTTP download and keeps its progress in DownloadDatabase. The constructor
 * loads the saved record for the key, or inserts a new one, and bind copies the saved size,
 * progress and status into fields. resume queues run() on the single-thread executor for the
 * task's priority, and run() calls download() until it ends without a read error. download() asks
 * for the bytes after downloadedBytes, writes each chunk at that file offset, and saves progress
 * after every chunk. Status values 1, 2, 3, 4, 5 and 7 are stored in the database and sent to
 * observers as an Integer.
 */
package com.download;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.download.task.DownloadInfo;
import com.download.task.DownloadReadException;
import com.ixtatec.assistant.DownloadDatabase;
import com.ixtatec.assistant.DownloadReporter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载任务，实现下载任务的 start、pause 功能
 */
public class DownloadTask extends Observable implements Runnable {

    private final String tag = DownloadTask.class.getSimpleName();
    private Context context;
    /**
     * 任务状态
     */
    public volatile int status = 1;
    /**
     * 下载的失败的错误码
     */
    public int errorCode = -1;
    /**
     * 下载失败的消息
     */
    public String errorMessage;
    /**
     * 已下载的字节数，避免每次都去读取文件
     */
    private volatile long downloadedBytes;
    /**
     * 任务信息
     */
    private DownloadInfo taskInfo;
    /**
     * 任务当前是否正在执行
     */
    private volatile boolean running;
    /**
     * 任务总大小
     */
    private long totalSize = -1L;
    /**
     * Each executor has one thread and an unbounded queue, so tasks with the same priority run one
     * at a time in the order they were queued; getExecutor picks the executor.
     */
    private static final ThreadPoolExecutor defaultExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    private static final ThreadPoolExecutor priorityExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    private static final ThreadPoolExecutor slowExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    private static final ThreadPoolExecutor fastExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * startTime is set on the first run and streamStartTime on the first response that passes the
     * checks; neither is reset later.
     */
    public long startTime = 0L;
    public long streamStartTime = 0L;


    /**
     * 初始化，优先使用数据库中已保存的任务信息，没有则新建记录
     */
    public DownloadTask(Context context, DownloadInfo taskInfo, Observer observer) throws NullPointerException {
        if (taskInfo == null) {
            fail(0, "init fail ");
            throw new NullPointerException();
        }
        // A saved record for the same key replaces the passed info, so saved progress, size and
        // status carry over; the passed observer is still bound.
        DownloadInfo persistTaskInfo = DownloadDatabase.findTask(context, taskInfo.getKey());
        if (persistTaskInfo != null) {
            taskInfo = persistTaskInfo;
        } else {
            // Only a new record takes the id returned by the insert.
            long taskId = DownloadDatabase.insertTask(context, taskInfo.getKey(), taskInfo.getPriority(), taskInfo.getName(), taskInfo.getUrl(), taskInfo.getFilePath(), taskInfo.getExtra());
            taskInfo.setId(taskId);
        }
        bind(context, taskInfo, observer);
    }

    /**
     * 记录任务错误，并且通知上层
     */
    private void fail(int errorCode, String errorMessage) {
        // Clearing running lets resume queue the task again after a failure with a non-zero code.
        running = false;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        status = 7;
        notifyStatus();
        DownloadDatabase.updateStatus(context, taskInfo.getKey(), 7);
        DownloadReporter.reportFail(taskInfo, this.errorCode, this.errorMessage);
    }

    /**
     * 执行一次下载，读取失败时抛出 DownloadReadException 由调用方重试
     */
    private void download() throws DownloadReadException {
        RandomAccessFile targetFile = null;
        InputStream targetStream = null;
        // A known size that has been reached completes the task without a request, e.g. totalSize
        // 1000 and downloadedBytes 1000; totalSize -1 means the size is unknown.
        if (totalSize > -1 && totalSize <= downloadedBytes) {
            complete();
            return;
        }
        try {
            String url = taskInfo.getUrl();
            OkHttpClient okHttpClient = new OkHttpClient();
            Call call;
            // The range starts at the saved progress, e.g. 4096 saved bytes gives "bytes=4096-".
            Request request = new Request.Builder().addHeader("RANGE", "bytes=" + downloadedBytes + "-").url(url).build();
            call = okHttpClient.newCall(request);
            Response response;
            try {
                response = call.execute();
            } catch (IOException e) {
                e.printStackTrace();
                fail(14, "IOException " + e.toString());
                return;
            }
            // A non-2xx reply fails with code 4 and is not retried.
            if (!response.isSuccessful()) {
                response.close();
                fail(4, "http status " + response.code());
                return;
            }
            // A 200 reply to a ranged request carries the whole file, so it is written from the
            // start.
            if (response.code() != 206) {
                downloadedBytes = 0;
            }
            long responseSize = response.body().contentLength();
            if (responseSize < 1) {//服务器上面的下载文件大小应该至少为1byte
                response.close();
                fail(3, "empty app target on server ");
                return;
            }
            // The size is stored only while unknown and saved under "size"; later attempts keep
            // the stored value.
            if (totalSize <= 0) {
                totalSize = responseSize;
                ContentValues contentValues = new ContentValues();
                contentValues.put("size", totalSize);
                DownloadDatabase.update(context, taskInfo.getKey(), contentValues);
            }
            if (streamStartTime == 0L) {
                streamStartTime = System.currentTimeMillis();
            }
            try {
                // Mode "rw" creates a missing file and keeps existing bytes, so the seek below
                // continues after data already written.
                targetFile = new RandomAccessFile(taskInfo.getFilePath(), "rw");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                response.close();
                fail(9, "file not found " + e.toString());
                return;
            }
            try {
                targetFile.seek(downloadedBytes);
            } catch (IOException e) {
                e.printStackTrace();
                response.close();
                fail(10, "file seek fail " + e.toString());
                return;
            }
            targetStream = response.body().byteStream();
            // The read loop runs only while status is 3, so pause (4), complete (5) or fail (7)
            // stops it at the next chunk.
            if (status == 2) {
                status = 3;
                DownloadDatabase.updateStatus(context, taskInfo.getKey(), 3);
            }
            //在任务被暂停，失败或者完成的时候应该停止读取
            while (status == 3) {
                byte[] bytes;
                // The buffer is capped at 32768 bytes and shrunk to what remains, e.g. 50000
                // remaining reads 32768 and then 17232.
                long diff = totalSize - downloadedBytes;
                if (diff > 32768) {
                    bytes = new byte[32768];
                } else if (diff > 0) {
                    bytes = new byte[(int) diff];
                } else {
                    //不应该进入这里
                    bytes = new byte[32768];
                }
                int n;
                try {
                    // A read error is reported and rethrown as DownloadReadException; run() then
                    // calls download() again, which sends a new range request from
                    // downloadedBytes.
                    n = targetStream.read(bytes);
                } catch (IOException e) {
                    DownloadReporter.reportReadError(taskInfo);
                    e.printStackTrace();
                    throw new DownloadReadException();
                }
                if (n != -1) {
                    try {
                        targetFile.write(bytes, 0, n);
                    } catch (IOException e) {
                        e.printStackTrace();
                        fail(12, "file write fail " + e.toString());
                        return;
                    }
                    // Progress is saved under "download_size" after each chunk, so a restart
                    // continues after the last byte written.
                    downloadedBytes += n;
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("download_size", downloadedBytes);
                    DownloadDatabase.update(context, taskInfo.getKey(), contentValues);
                    notifyStatus();
                } else {
                    // End of stream counts as completion and sets status 5, which ends the loop.
                    complete();
                }
            }
            //正常结束时关闭文件，关闭失败按任务失败处理
            try {
                // The file is set to null after closing so the finally block does not close it
                // twice.
                targetFile.close();
            } catch (IOException e) {
                e.printStackTrace();
                fail(13, "file close fail " + e.toString());
            }
            targetFile = null;
        } finally {
            // The finally block closes the file and stream when download() returns early or throws
            // DownloadReadException.
            if (targetFile != null) {
                try {
                    targetFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (targetStream != null) {
                try {
                    targetStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 通知上层更新状态
     */
    private void notifyStatus() {
        // Observable.notifyObservers does nothing unless setChanged was called first.
        setChanged();
        notifyObservers(Integer.valueOf(status));
    }

    /**
     * 任务下载完成，更新状态，并发送广播
     */
    void complete() {
        status = 5;
        notifyStatus();
        DownloadDatabase.updateStatus(context, taskInfo.getKey(), 5);
        DownloadReporter.reportComplete(taskInfo);
        // The broadcast carries only the action, with no extras and no receiver permission.
        Intent intent = new Intent();
        intent.setAction("download_task_action_complete");
        context.sendBroadcast(intent, null);
    }

    /**
     * 绑定信息
     */
    void bind(Context context, DownloadInfo taskInfo, Observer observer) {
        // The status is taken from the record, so a task saved as completed stays completed.
        this.context = context;
        this.totalSize = taskInfo.getTotalSize();
        this.downloadedBytes = taskInfo.getDownloadedSize();
        status = taskInfo.getStatus();
        this.taskInfo = taskInfo;
        addObserver(observer);
    }

    /**
     * 继续任务，不可重复开启
     */
    public void resume() {
        // A failure with code 0 is never resumed. A running or completed task only re-sends its
        // status. Otherwise any queued copy is removed before execute, so the task sits in the
        // queue once.
        if (status == 7 && errorCode == 0) {
            return;
        } else if (running) {
            notifyStatus();
        } else if (status == 5) {
            notifyStatus();
        } else {
            status = 1;
            notifyStatus();
            getExecutor().remove(this);
            getExecutor().execute(this);
            DownloadDatabase.updateStatus(context, taskInfo.getKey(), status);
            DownloadReporter.reportResume(taskInfo);
        }
    }

    /**
     * 暂停下载任务
     */
    public int pause() {
        // Returns -1 for a completed or failed task, else 0. Removing the task drops it from the
        // queue if it has not started; a running task stops at the loop check in download().
        if (status == 5 || status == 7) {
            return -1;
        }
        status = 4;
        notifyStatus();
        getExecutor().remove(this);
        DownloadDatabase.updateStatus(context, taskInfo.getKey(), 4);
        DownloadReporter.reportPause(taskInfo);
        return 0;
    }

    ThreadPoolExecutor getExecutor() {
        ThreadPoolExecutor executor;
        // Priorities 1, 3 and 4 get their own executors; any other value uses the default one.
        switch (taskInfo.getPriority()) {
            case 1:
                executor = priorityExecutor;
                break;
            case 3:
                executor = slowExecutor;
                break;
            case 4:
                executor = fastExecutor;
                break;
            default:
                executor = defaultExecutor;
        }
        return executor;
    }

    /**
     * 把当前的进度和状态同步到任务信息中
     */
    public DownloadInfo syncTaskInfo() {
        // Copies the volatile progress fields into the shared info object and returns that same
        // object.
        taskInfo.setDownloadedSize(downloadedBytes);
        taskInfo.setTotalSize(totalSize);
        taskInfo.setStatus(status);
        return taskInfo;
    }

    /**
     * 获取任务总大小，小于0代表无法获取
     */
    public long getTotalSize() {
        return totalSize;
    }

    /**
     * 获取保存到本地的大小
     */
    public long getDownloadedSize() {
        return downloadedBytes;
    }

    /**
     * 检查当前的任务是否正在执行
     * @return true 代表任务正在执行，否则任务没有进入执行队列
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * 执行下载任务，读取失败的时候在这里重试
     */
    @Override
    public void run() {
        // A task paused while it waited in the queue exits without changing its state.
        if (status == 4) {
            return;
        }
        running = true;
        status = 2;
        notifyStatus();
        DownloadDatabase.updateStatus(context, taskInfo.getKey(), 2);
        DownloadReporter.reportStart(taskInfo);
        if (startTime == 0L) {
            startTime = System.currentTimeMillis();
        }
        boolean anyError;
        try {
            // Read errors are retried at once with no limit; other failures end download() through
            // fail() and return normally.
            do {
                try {
                    download();
                    anyError = false;
                } catch (DownloadReadException e) {
                    e.printStackTrace();
                    anyError = true;
                }
            } while (anyError);
        } catch (Exception e) {
            e.printStackTrace();
            fail(17, "unknown error " + e.toString());
        } finally {
            // The task is removed from its executor's queue and marked not running on every exit
            // path.
            running = false;
            getExecutor().remove(this);
        }
    }
}
