/*
 * Loads and updates the rewards page's state on one background thread. refresh fetches the rewards
 * document, and show turns it into LiveData values and the app-wide coin balance. checkIn and
 * claimReward post to the server, set the balance from the reply, then queue a refresh. Every
 * request runs on the same single-thread executor, so a post's refresh starts only after that post
 * ends. A failure in any request posts the exception's message to error.
 */
package viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.drake.channel.ChannelKt;
import com.drake.net.Net;
import com.drake.net.request.UrlRequest;
import com.fentalix.beetsshort.AppApplication;
import com.fentalix.beetsshort.R;
import com.fentalix.beetsshort.util.sp.SessionCounter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import drama.video.ListViewModel;
import kotlin.Unit;
import model.CheckInEvent;
import model.SignInInfo;
import model.TitleInfo;
import model.UserCoins;
import model.WatchAdConfig;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends ListViewModel, so it also holds the refresh and load-more holders.
 */
public final class RewardsViewModel extends ListViewModel {
    private final MutableLiveData progress = new MutableLiveData();
    public final MutableLiveData getProgress() { return this.progress; }
    public final void resetProgress() { }

    /**
     * Count and flag start at 0 and false; progress, error and result start without an initial
     * value.
     */
    private final MutableLiveData rewardCount = new MutableLiveData(0);
    public final MutableLiveData getRewardCount() { return this.rewardCount; }
    private final MutableLiveData isRewarded = new MutableLiveData(false);
    public final MutableLiveData getRewarded() { return this.isRewarded; }
    public final void resetRewarded() { }

    private final MutableLiveData error = new MutableLiveData();
    public final MutableLiveData getError() { return this.error; }
    public final void clearError() { }

    private final MutableLiveData result = new MutableLiveData();
    public final MutableLiveData getResult() { return this.result; }

    /**
     * The rewards page's state from the app server (/gamebridge/video/app/rewards, keyed by the user id): the
     * check-in days, the tasks, whether today is checked in and the extra coins its ad still gives. A refresh
     * that finds today unchecked asks the page for the check-in (CheckInEvent); a refused request's message
     * goes to error.
     */
    private final MutableLiveData<List<SignInInfo>> signList = new MutableLiveData<>();
    public final MutableLiveData<List<SignInInfo>> getSignList() { return this.signList; }
    private final MutableLiveData<Boolean> refreshing = new MutableLiveData<>();
    public final MutableLiveData<Boolean> getRefreshing() { return this.refreshing; }
    private final MutableLiveData<List<Object>> taskList = new MutableLiveData<>();
    public final MutableLiveData<List<Object>> getTaskList() { return this.taskList; }
    private final MutableLiveData<Boolean> checkedIn = new MutableLiveData<>();
    public final MutableLiveData<Boolean> getCheckedIn() { return this.checkedIn; }
    private final MutableLiveData<Integer> coinsReward = new MutableLiveData<>(0);
    public final MutableLiveData<Integer> getCoinsReward() { return this.coinsReward; }

    /**
     * Serializes all requests; after onCleared shuts it down, execute throws
     * RejectedExecutionException.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Set once a refresh has asked for the check-in, so later refreshes don't ask again until
     * reset clears it.
     */
    private final AtomicBoolean checkInAsked = new AtomicBoolean();

    public final void refresh() {
        worker.execute(() -> {
            try {
                JSONObject data = (JSONObject) Net.INSTANCE.get("/gamebridge/video/app/rewards", request -> {
                    request.param("user_id", SessionCounter.INSTANCE.getUserId());
                    return Unit.INSTANCE;
                }).execute(JSONObject.class);
                show(data);
            } catch (Exception e) {
                // A failed fetch and a parse error in show both land here; values show posted
                // before the failure stay posted.
                error.postValue(e.getMessage());
            }
            // Runs after success and after failure alike, so the refresh indicator is cleared
            // either way.
            refreshing.postValue(false);
        });
    }

    public final void reset() {
        checkInAsked.set(false);
        // setValue, unlike postValue, requires the main thread.
        coinsReward.setValue(0);
    }

    public final void checkIn() {
        post("/gamebridge/video/app/check_in", null);
    }

    /** The coins of a task whose rewarded ad was watched ("signed_extra" for the check-in's extra). */
    public final void claimReward(String task) {
        post("/gamebridge/video/app/task", task);
    }

    private void post(String path, String task) {
        worker.execute(() -> {
            try {
                // For checkIn the task is null, and JSONObject.put with a null value removes the
                // key, so the body carries only user_id.
                JSONObject body = new JSONObject().put("user_id", SessionCounter.INSTANCE.getUserId()).put("task", task);
                UrlRequest request = Net.INSTANCE.post(path, r -> Unit.INSTANCE);
                request.body(body);
                // The reply's coins field becomes the new app-wide balance.
                AppApplication.coinsData.postValue(new UserCoins(((JSONObject) request.execute(JSONObject.class)).getInt("coins")));
            } catch (Exception e) {
                error.postValue(e.getMessage());
            }
        });
        // Queued behind the post's task on the same thread, so the reload sees the server's state
        // after the post.
        refresh();
    }

    private void show(JSONObject data) throws Exception {
        AppApplication.coinsData.postValue(new UserCoins(data.getInt("coins")));
        List<SignInInfo> days = new ArrayList<>();
        JSONArray signs = data.getJSONArray("sign_list");
        for (int i = 0; i < signs.length(); i++) {
            JSONObject day = signs.getJSONObject(i);
            // For {day:3,coins:20,signed:true} the label is R.string.day formatted with "3", with
            // an empty third field.
            days.add(new SignInInfo(AppApplication.appContext.getString(R.string.day, String.valueOf(day.getInt("day"))),
                    day.getInt("coins"), "", day.getBoolean("signed")));
        }
        signList.postValue(days);
        List<Object> tasks = new ArrayList<>();
        // The title row comes first, so taskList holds one more item than the tasks array.
        tasks.add(new TitleInfo(AppApplication.appContext.getString(R.string.common_task)));
        JSONArray list = data.getJSONArray("tasks");
        for (int i = 0; i < list.length(); i++) {
            JSONObject task = list.getJSONObject(i);
            tasks.add(new WatchAdConfig(task.getString("id"), task.getString("name"), task.getInt("coins"),
                    task.getInt("times"), task.getInt("done")));
        }
        taskList.postValue(tasks);
        boolean today = data.getBoolean("checked_in");
        checkedIn.postValue(today);
        coinsReward.postValue(data.getInt("extra_coins"));
        // compareAndSet lets CheckInEvent go out at most once between resets, even when several
        // refreshes find today unchecked.
        if (!today && checkInAsked.compareAndSet(false, true)) ChannelKt.sendEvent(new CheckInEvent());
    }

    @Override
    protected void onCleared() {
        // Tasks already queued still run; only new ones are refused.
        worker.shutdown();
    }

}
