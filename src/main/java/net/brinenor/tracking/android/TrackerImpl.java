/*
 * Implements the public tracker. Each tracking call validates its arguments and logs a warning and
 * returns on bad input; otherwise it wraps the work in an action object, which requestConfig hands
 * to ConfigLoader.getInstance() inside a ConfigDelegate. The actions later receive a Session and
 * send their request through eventSender. Opt-out and browser-redirect calls load through
 * ConfigLoader with their own callbacks. The referrer reaches the install event either through
 * PrefsReferrerListener, registered in the constructor, or through OpenAppAction, and
 * sendInstallEvent marks it sent so that OpenAppAction skips it afterwards.
 */
package net.brinenor.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

final class TrackerImpl implements Nex8Tracker {

    final String appKey;
    final Context context;
    ResponseParser settings;
    EventSender eventSender;

    /**
     * Empty means not read yet; getAppVersion fills it lazily.
     */
    private String cachedVersion = "";
    private SessionManager sessionManager;

    /**
     * Field initializers run before the constructor body, so this listener exists when the
     * constructor registers it; PrefsReferrerListener and OpenAppAction unregister this same
     * instance.
     */
    SharedPreferences.OnSharedPreferenceChangeListener referrerListener =
            new PrefsReferrerListener(this);

    TrackerImpl(Context context, String appKey) {
        // context must be set before settings is built, because getAppVersion reads the package
        // manager through it.
        this.context = context;
        this.appKey = appKey;
        this.sessionManager = new SessionManager();
        this.settings = new ResponseParser(this.appKey, getAppVersion());
        // eventSender depends on settings, so these steps must stay in this order; start is called
        // once, here.
        this.eventSender = new EventSender(this.context, settings);
        this.eventSender.start();
        TrackingRequest.registerPrefsListener(this.context, referrerListener);
    }

    /**
     * Null or empty arrays fail with a warning. Otherwise every item must pass isValidFor for the
     * given ItemType, and the first failure stops the loop; elements are assumed non-null.
     */
    private static boolean areItemsValid(int what, Item... items) {
        if (null == items || items.length <= 0) {
            Log.warn("No items.");
            return false;
        }

        for (Item item : items) {
            if (!item.isValidFor(what)) {
                Log.warn("There are invalid item parameters.");
                return false;
            }
        }
        return true;
    }

    private static boolean areParametersValid(CustomParameter... params) {
        // A null array means no parameters and is accepted, as is an empty one; any parameter with
        // an empty value rejects the whole event.
        if (null == params) return true;

        for (CustomParameter param : params) {
            if (TextUtils.isEmpty(param.getValue())) return false;
        }
        return true;
    }

    /**
     * トラッキングモードを設定します。
     *
     * @param trackingMode Debug の場合にデバッグログを有効にします
     */
    @Override
    public final void setTrackingMode(TrackingMode trackingMode) {
        Log.setDebugEnabled(TrackingMode.Debug == trackingMode);
    }

    /**
     * アプリオープンを行うトラッキングメソッドです。
     */
    @Override
    public final void openedApp() {
        requestConfig(new OpenAppAction(this));
    }

    /**
     * オプトアウトURLをブラウザで開くメソッドです。
     */
    @Override
    public final void optOutTracking() {
        ConfigLoader.getInstance().with(context).load(new OptOutTrackingCallback(this));
    }

    /**
     * オプトアウトURLを取得するメソッドです。
     */
    @Override
    public final void getOptOutURL(Callback callback) {
        // A null callback returns silently, since the URL would have nowhere to go.
        if (null == callback) return;
        ConfigLoader.getInstance().with(context).load(new OptOutUrlCallback(this, callback));
    }

    /**
     * 商品・コンテンツの閲覧をトラッキングするメソッドです。
     *
     * @param items 閲覧した商品/ 商品の配列
     */
    @Override
    public final void displayedItems(Item... items) {
        // Displayed items use the STOCK rules, so each needs stock set but not quantity or
        // amountPrice.
        if (!areItemsValid(Item.ItemType.STOCK, items)) return;

        requestConfig(new DisplayedItemsAction(this, items));
    }

    /**
     * 商品・コンテンツ情報のショッピングカート追加をトラッキングするメソッドです。
     *
     * @param items ショッピングカートに加えた商品配列
     */
    @Override
    public final void addedToShippingCart(Item... items) {
        if (!areItemsValid(Item.ItemType.PRICE, items)) return;

        requestConfig(new ShoppingCartAction(this, items));
    }

    /**
     * 購入完了をトラッキングするメソッドです。
     *
     * @param callDate      購入日時
     * @param subtotal      購入金額
     * @param taxSum        購入金額の消費税金額
     * @param shippingPrice 購入金額の送料金額
     * @param discountPrice 購入金額の総割引金額
     * @param items         購入をした商品/ 商品の配列
     */
    @Override
    public final void boughtItems(String callDate,
                                  double subtotal,
                                  double taxSum,
                                  double shippingPrice,
                                  double discountPrice,
                                  Item... items) {
        boolean valid = (!TextUtils.isEmpty(callDate));
        valid &= ResponseParser.isValidPrice(subtotal);
        valid &= ResponseParser.isValidPrice(taxSum);
        valid &= ResponseParser.isValidPrice(shippingPrice);
        valid &= ResponseParser.isValidPrice(discountPrice);
        // Short-circuiting skips the item check when the date or a price is already invalid; an
        // item failure logs both its own warning and this one.
        if (!valid || !areItemsValid(Item.ItemType.PRICE, items)) {
            Log.warn("There are invalid prices.");
            return;
        }

        requestConfig(new PurchaseAction(this,
                callDate,
                subtotal,
                taxSum,
                shippingPrice,
                discountPrice,
                items));
    }

    /**
     * セッション開始のトラッキングをするメソッドです。
     *
     * @param activity 呼び出し元Activity
     */
    @Override
    public final void startSession(Activity activity) {
        sessionManager.onStart(activity);
    }

    /**
     * セッション終了のトラッキングをするメソッドです。
     *
     * @param activity 呼び出し元Activity
     */
    @Override
    public final void endSession(Activity activity) {
        long elapsed = sessionManager.onStop(activity);
        // When onStop returns -1 nothing is requested; any other value is passed on as the elapsed
        // time.
        if (-1 == elapsed) return;

        requestConfig(new DelayedAction(this, elapsed));
    }

    /**
     * ユーザの会員登録をトラッキングするメソッドです。
     *
     * @param member トラッキングする会員
     */
    @Override
    public final void registeredMember(Member member) {
        if (null == member) return;

        requestConfig(new MemberAction(this, member));
    }

    /**
     * ユーザのログインをトラッキングするメソッドです。
     *
     * @param member トラッキングする会員
     */
    @Override
    public final void loggedIn(Member member) {
        // Unlike registeredMember, a login needs a member that has an account id.
        if (null == member || !member.hasAccountId()) {
            Log.warn("The loginAccountId must not be empty.");
            return;
        }

        requestConfig(new MemberLoginAction(this, member));
    }

    /**
     * ページ閲覧情報のトラッキングをするメソッドです。
     *
     * @param url ページ閲覧情報のURL
     */
    @Override
    public final void pageView(String url) {
        if (TextUtils.isEmpty(url)) {
            Log.warn("There are invalid url scheme.");
            return;
        }

        requestConfig(new PageViewAction(this, url));
    }

    /**
     * 内部検索をトラッキングするメソッドです。
     * 検索ワードを送信します。
     *
     * @param word 検索ワード
     */
    @Override
    public final void searchedItems(String word) {
        requestConfig(new SearchAction(this, word));
    }

    /**
     * カスタムイベントをトラッキングするメソッドです。
     *
     * @param eventName  アクション(イベント)種別
     * @param parameters 任意のカスタムパラメータの配列
     */
    @Override
    public final void customEvent(String eventName, CustomParameter... parameters) {
        boolean valid = !TextUtils.isEmpty(eventName) && areParametersValid(parameters);
        if (!valid) {
            Log.warn("There are invalid custom parameters.");
            return;
        }

        requestConfig(new CustomEventAction(this, eventName, parameters));
    }

    /**
     * Called by PrefsReferrerListener when the referrer preference changes.
     */
    void sendReferrer(String referrer) {
        requestConfig(new InstallReferrerAction(this, referrer));
    }

    private void requestConfig(ConfigCallback ownerCallback) {
        // Every tracking call goes through here, so each call causes its own load with a fresh
        // ConfigDelegate.
        ConfigLoader.getInstance().with(context).load(new ConfigDelegate(this, ownerCallback));
    }

    void fetchRedirectUrl() {
        // Used by OpenAppAction on a first open; BrowserRedirectCallback builds the install URL
        // from the device id and opens it.
        ConfigLoader.getInstance().with(context).load(new BrowserRedirectCallback(this));
    }

    void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Android requires NEW_TASK when an activity is started from a non-Activity context, such
        // as the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns the stored referrer, or "" when none is stored.
     */
    String getReferrer() {
        return TrackingRequest.getReferrer(context);
    }

    final String getAppVersion() {
        // A failed lookup, or a versionName that is empty or null, leaves the cache empty, so the
        // next call queries the package manager again.
        if (TextUtils.isEmpty(cachedVersion)) {
            try {
                PackageInfo info = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(),
                                PackageManager.GET_ACTIVITIES);
                cachedVersion = info.versionName;
            } catch (Exception e) {
                cachedVersion = "";
            }
        }
        return cachedVersion;
    }

    /**
     * Marks the referrer sent before building the request, so OpenAppAction's hasReferrer &&
     * !referrerSent check will not send it again; the mark does not depend on how the send turns
     * out.
     */
    void sendInstallEvent(Session session, String referrer) {
        TrackingRequest.markReferrerSent(context);
        EventRequest request = new InstallEventRequest(session.id,
                getAppVersion(),
                referrer);
        eventSender.send(request);
    }

    /**
     * Implemented by each action; requestConfig wraps it in a ConfigDelegate.
     */
    interface ConfigCallback {
        void onConfigReceived(Session session);
    }
}
