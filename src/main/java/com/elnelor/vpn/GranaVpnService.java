/*
 * Runs the device VPN: it builds the system tunnel, starts the proxy core on that tunnel's file
 * descriptor and keeps a foreground notification and a published status in step with the
 * connection. Start intents are turned into tasks on a one-thread executor, and those tasks lead
 * into connect, refreshAppList or stopTunnel. Connecting resolves a server entry from the stored
 * list, builds the core config, works out which installed apps go inside or outside the tunnel,
 * establishes the tunnel and then starts the core. The fields tunnel, state, activeConfig,
 * lastServerJson and appliedApps hold the live connection, and stopTunnel resets all of them
 * together.
 */
package com.elnelor.vpn;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Icon;
import android.net.VpnService;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.graphics.drawable.IconCompat;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.regex.Pattern;

import libv2ray.CoreController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ServiceStopListener;
import unnamed.ConnectTask;
import unnamed.Api31Helper;
import unnamed.SetUtils;
import unnamed.ServiceActionTask;
import unnamed.Api36Helper;
import unnamed.ReapplySplitTask;
import unnamed.Api28Helper;
import unnamed.VpnException;
import unnamed.VpnConfig;
import unnamed.CompactArraySet;
import unnamed.PackageChangeReceiver;
import unnamed.EmptyStringSet;
import unnamed.UriIconHelper;
import unnamed.EmptyMap;
import unnamed.AllowedPackageFilter;
import unnamed.EmptyDefaultSet;
import unnamed.StringTrimmer;
import unnamed.ObjectUtils;
import unnamed.ListUtils;
import unnamed.CollectionMapper;
import unnamed.ServiceStatus;
import unnamed.Api29Helper;
import unnamed.ThreadNamingFactory;
import unnamed.NotificationBuilderApi26;
import unnamed.ServerListStore;
import unnamed.Logger;
import unnamed.CoreManager;
import unnamed.StartTask;
import unnamed.NotificationApi29Helper;
import unnamed.ConfigBuilder;
import unnamed.NotificationAction;

public final class GranaVpnService extends VpnService {
    /**
     * One worker thread, so the tasks queued from onStartCommand and onRevoke run one at a time
     * and in the order they were queued.
     */
    public final ScheduledThreadPoolExecutor executor;
    /**
     * Descriptor of the system tunnel that is currently open, or null when no tunnel exists. Both
     * connect and onDestroy test it to know whether a connection is live.
     */
    public ParcelFileDescriptor tunnel;
    /**
     * Set only by resolveServerJson; -1 until a server has been resolved.
     */
    public int serverIndex;
    public String serverName;
    /**
     * One of "off", "connecting", "on" or "error". The same value is published through
     * CoreManager.STATUS_BUS every time it changes.
     */
    public String state;
    /**
     * Config of the running connection. A non-null value lets refreshAppList reconnect with the
     * same settings, and stopTunnel clears it.
     */
    public VpnConfig activeConfig;
    /**
     * Package name to uid map that was last applied to the tunnel. refreshAppList compares a
     * freshly built map against it to detect changes.
     */
    public Map appliedApps;
    /**
     * Server entry used by the current connection. connect reuses it on reconnects that pass a
     * config, so the server list is not read again.
     */
    public JSONObject lastServerJson;
    /**
     * Pending reconnect, if any. stopTunnel cancels it without interrupting a run that has already
     * started.
     */
    public ScheduledFuture reconnectFuture;
    /**
     * Within the shown code this is written only by refreshAppList, using
     * SystemClock.elapsedRealtime. It starts at -60000, which is 60 seconds before that clock's
     * zero.
     */
    public long lastChangeTime;
    /**
     * Registered in onCreate for package add and remove broadcasts, and unregistered in onDestroy.
     */
    public final PackageChangeReceiver packageReceiver;
    /**
     * The startId of the start whose task runs now or ran last. stopTunnel stops the service with
     * it, so the system ignores that stop when a later start has arrived since.
     */
    public volatile int lastStartId;

    public GranaVpnService() {
        executor = new ScheduledThreadPoolExecutor(1, new ThreadNamingFactory(3));
        // Once the executor is shut down in onDestroy, tasks that are scheduled with a delay and
        // still waiting are dropped instead of run.
        executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        serverIndex = -1;
        serverName = "";
        state = "off";
        appliedApps = EmptyMap.INSTANCE;
        lastChangeTime = -60_000L;
        packageReceiver = new PackageChangeReceiver(this);
    }

    // Default-argument entry point: bit 8 of the mask drops the config, the app map is always rebuilt
    public static void connectDefault(GranaVpnService service, int index, String name, String reason, VpnConfig config, int mask) {
        // Passing the value 8 in mask, for example, sends a null config, so connect reloads the
        // saved config and resolves the server again. A mask of 0 keeps the given config. The apps
        // argument is always null here, so this path always goes through the full connecting
        // sequence.
        service.connect(index, name, reason, (mask & 8) != 0 ? null : config, null);
    }

    /**
     * Builds and opens the system tunnel. It routes all IPv4 and all IPv6 traffic, uses a /30 IPv4
     * and a /126 IPv6 address, and sets one DNS server. The apps set is applied as an allow list
     * in "only" mode and as a block list in every other mode. Returns whatever establish returns,
     * and that can be null.
     */
    public ParcelFileDescriptor establishTunnel(VpnConfig config, Set apps) throws VpnException {
        VpnService.Builder builder = new VpnService.Builder()
                .setSession("GRANA")
                .setMtu(1500)
                .addAddress("172.19.0.1", 30)
                .addRoute("0.0.0.0", 0)
                .addDnsServer("1.1.1.1")
                .addAddress("fdfe:dcba:9876::1", 126)
                .addRoute("::", 0);
        // Packages that are no longer installed are skipped one at a time, so a stale entry in the
        // set does not stop the other apps from being added.
        if (config.mode.equals("only")) {
            int added = 0;
            for (String pkg : (Set<String>) apps) {
                try {
                    builder.addAllowedApplication(pkg);
                    added++;
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
            // An allow list with no entries at all would put every app through the tunnel, so
            // "only" mode with zero valid packages is treated as an error.
            if (added == 0) {
                throw new VpnException("Выбери хотя бы одну установленную программу для VPN");
            }
        } else {
            // In the other modes a package that is missing is also skipped without an error. An
            // empty set means that no app is excluded from the tunnel.
            for (String pkg : (Set<String>) apps) {
                try {
                    builder.addDisallowedApplication(pkg);
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
        }
        if (Build.VERSION.SDK_INT >= 29) {
            Api29Helper.applyBuilderDefaults(builder);
        }
        // Tapping the system VPN entry opens MainActivity.
        Intent intent = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setConfigureIntent(pi);
        return builder.establish();
    }

    /**
     * Finds the server entry to connect to and records its index and its "remarks" as serverName.
     * The name takes priority over the index. If entry 2 is named "A" but the caller asks for "B",
     * which sits at entry 5, the result is entry 5. If "B" is in no entry, index 2 is kept.
     */
    public JSONObject resolveServerJson(int index, String name) throws JSONException, VpnException {
        JSONArray servers = ServerListStore.loadServers(this);
        if (servers == null) {
            throw new VpnException("Нет сохранённого списка серверов. Откройте приложение и обновите список.");
        }
        // The name lookup runs only for a non-empty name that does not already match the entry at
        // the given index.
        if (name.length() > 0 && !ObjectUtils.areEqual(servers.optJSONObject(index) != null ? servers.optJSONObject(index).optString("remarks") : null, name)) {
            int found = ServerListStore.indexOfServer(name, servers);
            if (found >= 0) {
                index = found;
            }
        }
        // The range is checked after the name lookup, so an index of -1 still works when the name
        // matches some entry.
        if (index < 0 || index >= servers.length()) {
            throw new VpnException("Сервер не найден в списке. Обновите список серверов.");
        }
        JSONObject server = servers.getJSONObject(index);
        // These fields are set only on success, because every failure throws before reaching them.
        this.serverIndex = index;
        String remark = server.optString("remarks", "");
        this.serverName = remark != null ? remark : "";
        return server;
    }

    /**
     * Puts the service in the foreground with a notification that is still connecting. Any failure
     * is logged and swallowed, so the connect path carries on without the notification.
     */
    public void showForegroundNotification(String name) {
        Notification notification = buildNotification(name, false);
        // The foreground service type is passed only on API 34 and above. On older versions 0 is
        // passed, or the plain startForeground call is used.
        int fgsType = Build.VERSION.SDK_INT >= 34 ? ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE : 0;
        try {
            if (Build.VERSION.SDK_INT >= 34) {
                NotificationApi29Helper.startForegroundApi34(this, notification, fgsType);
            } else if (Build.VERSION.SDK_INT >= 29) {
                NotificationApi29Helper.startForegroundApi29(this, notification, fgsType);
            } else {
                startForeground(1, notification);
            }
        } catch (Exception e) {
            Logger.log("Не удалось показать уведомление службы: " + e.getClass().getSimpleName());
        }
    }

    /**
     * Builds the service notification by hand. The body is the server name with emoji removed, the
     * title depends on connected, and there is one action that sends DISCONNECT back to this
     * service. The flags make it ongoing and alert only once, the category is "service", and on
     * API 26 and above it is silent.
     */
    public Notification buildNotification(String body, boolean connected) {
        Intent disconnect = new Intent(this, GranaVpnService.class).setAction("com.elnelor.vpn.DISCONNECT");
        PendingIntent pending = PendingIntent.getService(this, 1, disconnect, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        CharSequence title = connected ? "GRANA VPN · подключено" : "GRANA VPN · подключение…";
        StringBuilder sb = new StringBuilder();
        int i = 0;
        // Strip emoji, variation selectors, joiners and tag characters from the server name
        while (i < body.length()) {
            // Works on whole code points, so a character made of a surrogate pair is kept or
            // dropped as one unit, never split in half.
            int cp = body.codePointAt(i);
            i += Character.charCount(cp);
            if ((126976 > cp || cp >= 129792) && (9728 > cp || cp >= 10176) && (11008 > cp || cp >= 11264) && (917504 > cp || cp >= 917632)) {
                // Code points outside the excluded ranges can still be dropped one by one when
                // they are modifier characters, which are checked individually here.
                if (cp == 65039 || cp == 65038 || cp == 8205 || cp == 8419) {
                    continue;
                }
                sb.appendCodePoint(cp);
            }
        }
        // Trims the result, then collapses each run of two or more whitespace characters into one
        // space. For example, "Fast  ⭐  Node " becomes "Fast    Node" once the emoji is removed,
        // and then "Fast Node".
        String bodyNoEmoji = StringTrimmer.trim(sb.toString()).toString();
        String cleanedText = Pattern.compile("\\s{2,}").matcher(bodyNoEmoji).replaceAll(" ");
        ArrayList<NotificationAction> actions = new ArrayList<>();
        ArrayList peopleList = new ArrayList();
        ArrayList invisibleList = new ArrayList();
        Notification notification = new Notification();
        notification.when = System.currentTimeMillis();
        notification.audioStreamType = Notification.STREAM_DEFAULT;
        ArrayList<String> personUris = new ArrayList<>();
        notification.icon = R.drawable.ic_stat_grana;
        CharSequence contentTitle = title;
        // Title and text are both capped at 5120 characters.
        if (contentTitle.length() > 5120) {
            contentTitle = contentTitle.subSequence(0, 5120);
        }
        CharSequence contentText = cleanedText;
        if (contentText.length() > 5120) {
            contentText = contentText.subSequence(0, 5120);
        }
        // The builder call below reads these flags as setOngoing(true) and setOnlyAlertOnce(true),
        // while auto-cancel, which needs FLAG_AUTO_CANCEL, stays off.
        notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE;
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The only action on the notification. Its intent targets this service with the DISCONNECT
        // action.
        actions.add(new NotificationAction(pending));
        Bundle notificationExtras = new Bundle();
        // On API 26 and above the builder comes from a helper.
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? NotificationBuilderApi26.newBuilder(this) : new Notification.Builder(this);
        builder.setWhen(notification.when).setSmallIcon(notification.icon, notification.iconLevel).setContent(notification.contentView).setTicker(notification.tickerText, null).setVibrate(notification.vibrate).setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS).setOngoing((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0).setOnlyAlertOnce((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0).setAutoCancel((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0).setDefaults(notification.defaults).setContentTitle(contentTitle).setContentText(contentText).setContentInfo(null).setContentIntent(contentIntent).setDeleteIntent(notification.deleteIntent).setFullScreenIntent(null, (notification.flags & Notification.FLAG_HIGH_PRIORITY) != 0).setNumber(0).setProgress(0, 0, false);
        builder.setLargeIcon((Icon)null);
        builder.setSubText(null).setUsesChronometer(false).setPriority(Notification.PRIORITY_LOW);
        int actionIndex = 0;
        final int actionCount = actions.size();
        // Turns each compat action into a platform action. Its icon is converted by IconCompat
        // type, and its compat flags are copied into the action's extras.
        while (actionIndex < actionCount) {
            NotificationAction nAction = actions.get(actionIndex);
            ++actionIndex;
            String resPackage = null;
            Icon icon = null;
            IconCompat iconCompat = nAction.icon;
            boolean allowGeneratedReplies = nAction.allowGeneratedReplies;
            Bundle extras = nAction.extras;
            if (iconCompat != null) {
                // Type -1 wraps a platform Icon that is used as it is. The other types are rebuilt
                // from the stored bitmap, resource, bytes or URI, and an unknown type throws.
                switch (iconCompat.mType) {
                    case -1:
                        icon = (Icon) iconCompat.mObj1;
                        break;
                    case 1:
                        icon = Icon.createWithBitmap((Bitmap) iconCompat.mObj1);
                        break;
                    case 2:
                        int type = iconCompat.mType;
                        if (type == -1) {
                            Object src = iconCompat.mObj1;
                            if (Build.VERSION.SDK_INT >= 28) {
                                resPackage = Api28Helper.getResPackage(src);
                            } else {
                                try {
                                    java.lang.reflect.Method m = src.getClass().getMethod("getResPackage", new Class[0]);
                                    resPackage = (String) m.invoke(src, new Object[0]);
                                } catch (IllegalAccessException e) {
                                    Log.e("IconCompat", "Unable to get icon package", e);
                                } catch (InvocationTargetException e) {
                                    Log.e("IconCompat", "Unable to get icon package", e);
                                } catch (NoSuchMethodException e) {
                                    Log.e("IconCompat", "Unable to get icon package", e);
                                }
                            }
                        } else {
                            if (type == 2) {
                                resPackage = iconCompat.mString1 != null && !TextUtils.isEmpty(iconCompat.mString1)
                                        ? iconCompat.mString1
                                        : ((String) iconCompat.mObj1).split(":", -1)[0];
                            } else {
                                throw new IllegalStateException("called getResPackage() on " + iconCompat);
                            }
                        }
                        icon = Icon.createWithResource(resPackage, iconCompat.mInt1);
                        break;
                    case 3:
                        icon = Icon.createWithData((byte[]) iconCompat.mObj1, iconCompat.mInt1, iconCompat.mInt2);
                        break;
                    case 4:
                        icon = Icon.createWithContentUri((String) iconCompat.mObj1);
                        break;
                    case 5:
                        if (Build.VERSION.SDK_INT >= 26) {
                            icon = NotificationBuilderApi26.createAdaptiveIcon((Bitmap) iconCompat.mObj1);
                        } else {
                            Bitmap bm = (Bitmap) iconCompat.mObj1;
                            // Fallback for adaptive bitmaps before API 26, which crops a centred
                            // circle. A 96×96 bitmap gives diameter 64, and the shader is shifted
                            // by -16 on both axes so the middle 64×64 area is used.
                            int diameter = (int) (Math.min(bm.getWidth(), bm.getHeight()) * 0.6666667f);
                            Bitmap out = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(out);
                            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                            float radius = diameter * 0.5f;
                            paint.setColor(Color.BLACK);
                            Shader.TileMode tm = Shader.TileMode.CLAMP;
                            BitmapShader shader = new BitmapShader(bm, tm, tm);
                            Matrix matrix = new Matrix();
                            matrix.setTranslate(-(bm.getWidth() - diameter) / 2.0f,
                                    -(bm.getHeight() - diameter) / 2.0f);
                            shader.setLocalMatrix(matrix);
                            paint.setShader(shader);
                            // The circle is drawn at 0.9166667 of the radius. With radius 32 that
                            // is about 29.3 pixels, so the icon leaves a thin transparent margin.
                            canvas.drawCircle(radius, radius, radius * 0.9166667f, paint);
                            canvas.setBitmap(null);
                            icon = Icon.createWithBitmap(out);
                        }
                        break;
                    case 6:
                        if (Build.VERSION.SDK_INT >= 30) {
                            icon = UriIconHelper.createFromUri(iconCompat.getUri());
                        } else {
                            throw new IllegalArgumentException("Context is required to resolve the file uri of the icon: " + iconCompat.getUri());
                        }
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown type");
                }
                // A wrapped platform icon keeps its own tint
                if (iconCompat.mType != -1) {
                    // Tint list and tint mode are copied only when they are set, or when they
                    // differ from the default.
                    if (iconCompat.mTintList != null) {
                        icon.setTintList(iconCompat.mTintList);
                    }
                    if (iconCompat.mTintMode != IconCompat.DEFAULT_TINT_MODE) {
                        icon.setTintMode(iconCompat.mTintMode);
                    }
                }
            }
            CharSequence title2 = nAction.title;
            PendingIntent actionIntent = nAction.actionIntent;
            android.app.Notification.Action.Builder nativeActionBuilder =
                    new android.app.Notification.Action.Builder(icon, title2, actionIntent);
            // Copies the action's own extras instead of writing into them, then adds the compat
            // flags for generated replies, semantic action and shows-UI.
            Bundle compatExtras = extras != null ? new Bundle(extras) : new Bundle();
            compatExtras.putBoolean("android.support.allowGeneratedReplies", allowGeneratedReplies);
            nativeActionBuilder.setAllowGeneratedReplies(allowGeneratedReplies);
            compatExtras.putInt("android.support.action.semanticAction", Notification.Action.SEMANTIC_ACTION_NONE);
            if (Build.VERSION.SDK_INT >= 28) {
                Api28Helper.applySemanticAction(nativeActionBuilder);
            }
            if (Build.VERSION.SDK_INT >= 29) {
                NotificationApi29Helper.applyContextual(nativeActionBuilder);
            }
            if (Build.VERSION.SDK_INT >= 31) {
                Api31Helper.applyAuthenticationRequired(nativeActionBuilder);
            }
            compatExtras.putBoolean("android.support.action.showsUserInterface", nAction.showsUserInterface);
            nativeActionBuilder.addExtras(compatExtras);
            builder.addAction(nativeActionBuilder.build());
        }
        builder.setShowWhen(false);
        builder.setLocalOnly(false);
        builder.setGroup(null);
        builder.setSortKey(null);
        builder.setGroupSummary(false);
        builder.setCategory("service");
        builder.setColor(-19891);
        builder.setVisibility(Notification.VISIBILITY_PRIVATE);
        builder.setPublicVersion(null);
        builder.setSound(notification.sound, notification.audioAttributes);
        // Before API 28, people are handed to the builder as strings. The two lists are merged
        // through CompactArraySet, which drops duplicates and keeps the order in which they were
        // added.
        if (Build.VERSION.SDK_INT < 28) {
            List<String> mergedPeople = new ArrayList<String>(peopleList.size());
            Iterator personIter = peopleList.iterator();
            if (personIter.hasNext()) {
                personIter.next().getClass();
                throw new ClassCastException();
            }
            int mergedSize = mergedPeople.size() + personUris.size();
            CompactArraySet merged = new CompactArraySet();
            merged.hashes = ObjectUtils.EMPTY_INTS;
            merged.array = ObjectUtils.EMPTY_OBJECTS;
            if (mergedSize > 0) {
                merged.hashes = new int[mergedSize];
                merged.array = new Object[mergedSize];
            }
            merged.addAll(mergedPeople);
            merged.addAll(personUris);
            personUris = new ArrayList<>(merged);
        }
        if (!personUris.isEmpty()) {
            for (String name : personUris) {
                builder.addPerson(name);
            }
        }
        Bundle runtimeExtras = null;
        // Runs only when there are invisible actions. Each one is stored in a bundle whose key is
        // its position, such as "0" or "1", under "invisible_actions" inside the car extensions
        // bundle.
        if (invisibleList.size() > 0) {
            Bundle bundle = new Bundle();
            Bundle notifExtras = bundle.getBundle("android.car.EXTENSIONS");
            if (notifExtras == null) {
                notifExtras = new Bundle();
            }
            Bundle carExtraCopy = new Bundle(notifExtras);
            Bundle invisibleActionsBundle = new Bundle();
            int actionPos = 0;
            while (actionPos < invisibleList.size()) {
                String id = Integer.toString(actionPos);
                NotificationAction invisibleAction = (NotificationAction) invisibleList.get(actionPos);
                Bundle actionBundle = new Bundle();
                IconCompat ic = invisibleAction.icon;
                actionBundle.putInt("icon", ic != null ? ic.getResId() : 0);
                actionBundle.putCharSequence("title", invisibleAction.title);
                actionBundle.putParcelable("actionIntent", invisibleAction.actionIntent);
                Bundle actionExtras = invisibleAction.extras;
                Bundle allExtras = actionExtras != null ? new Bundle(actionExtras) : new Bundle();
                allExtras.putBoolean("android.support.allowGeneratedReplies", invisibleAction.allowGeneratedReplies);
                actionBundle.putBundle("extras", allExtras);
                actionBundle.putParcelableArray("remoteInputs", null);
                actionBundle.putBoolean("showsUserInterface", invisibleAction.showsUserInterface);
                actionBundle.putInt("semanticAction", Notification.Action.SEMANTIC_ACTION_NONE);
                invisibleActionsBundle.putBundle(id, actionBundle);
                actionPos++;
            }
            notifExtras.putBundle("invisible_actions", invisibleActionsBundle);
            carExtraCopy.putBundle("invisible_actions", invisibleActionsBundle);
            bundle.putBundle("android.car.EXTENSIONS", notifExtras);
            notificationExtras.putBundle("android.car.EXTENSIONS", carExtraCopy);
            runtimeExtras = bundle;
        }
        builder.setExtras(runtimeExtras);
        builder.setRemoteInputHistory((CharSequence[])null);
        int sdkInt = Build.VERSION.SDK_INT;
        // On API 26 and above, sound, defaults, lights and vibration are all cleared, so the
        // notification makes no noise.
        if (sdkInt >= 26) {
            NotificationBuilderApi26.applyBadgeIconType(builder);
            NotificationBuilderApi26.applySettingsText(builder);
            NotificationBuilderApi26.applyShortcutId(builder);
            NotificationBuilderApi26.applyTimeout(builder);
            NotificationBuilderApi26.applyGroupAlertBehavior(builder);
            if (!TextUtils.isEmpty("vpn")) {
                builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
            }
        }
        if (sdkInt >= 28) {
            Iterator personIter2 = peopleList.iterator();
            if (personIter2.hasNext()) {
                personIter2.next().getClass();
                throw new ClassCastException();
            }
        }
        if (sdkInt >= 29) {
            NotificationApi29Helper.applyContextualActions(builder);
            NotificationApi29Helper.applyBubbleMetadata(builder);
        }
        if (sdkInt >= 31) {
            Api31Helper.applyForegroundServiceBehavior(builder);
        }
        if (sdkInt >= 36) {
            Api36Helper.applyApi36Options(builder);
        }
        return builder.build();
    }

    /**
     * Returns the installed apps that the tunnel rule applies to, as package name mapped to uid,
     * in the order given by getInstalledApplications. The result is applied as an allow list in
     * "only" mode and as a block list in the other modes, as establishTunnel does.
     */
    public LinkedHashMap getAppsForConfig(VpnConfig config) {
        Iterable<ApplicationInfo> installed = this.getPackageManager().getInstalledApplications(0);
        // Sizes the map from the installed list, using at least 16 slots.
        int mapCap = ObjectUtils.mapCapacity(CollectionMapper.sizeOrDefault(installed, 10));
        LinkedHashMap<String, Integer> installedMap =
                new LinkedHashMap<>(mapCap >= 16 ? mapCap : 16);
        for (ApplicationInfo ai : installed) {
            installedMap.put(ai.packageName, ai.uid);
        }
        String pkgName = this.getPackageName();
        Set<String> installedSet = installedMap.keySet();
        List<String> configPkgs = config.packages;
        String mode = config.mode;
        boolean useFilter = config.useFilter;
        // With useFilter on, every installed package that AllowedPackageFilter matches is
        // collected, and filterOverrides applies. With useFilter off, both sets are empty.
        Set filtered = useFilter ? new LinkedHashSet() : AllowedPackageFilter.EMPTY;
        if (useFilter) {
            for (String name : installedSet) {
                if (AllowedPackageFilter.matches(name)) {
                    filtered.add(name);
                }
            }
        }
        // The overrides work in opposite directions in the two branches. In "only" mode they add
        // packages to the tunnel, and in the other modes they remove packages from the block list.
        // Either way the result is that those packages end up inside the tunnel.
        Set overrides = useFilter ? config.filterOverrides : EmptyDefaultSet.INSTANCE;
        Set targetSet;
        // Allow list: configured packages, minus the filtered ones, plus the overrides, minus this
        // app and one fixed package. With packages {a,b}, b filtered and overrides {c}, the steps
        // give {a}, then {a,c}.
        if (mode.equals("only")) {
            targetSet = SetUtils.minusAll(ListUtils.toSet(configPkgs), filtered);
            targetSet = SetUtils.plusAll(targetSet, overrides);
            targetSet = SetUtils.minus(targetSet, pkgName);
            targetSet = SetUtils.minus(targetSet, "ru.oneme.app");
        } else {
            Iterable pickedPkgs;
            // In "except" mode the configured packages are blocked. In any other mode only the
            // filtered packages are blocked.
            if (mode.equals("except")) {
                pickedPkgs = configPkgs;
            } else {
                pickedPkgs = EmptyStringSet.INSTANCE;
            }
            // Block list: filtered packages, plus the picked ones, minus the overrides, plus this
            // app and the fixed package. Excluding this app itself is what keeps the core's own
            // traffic out of the tunnel.
            targetSet = SetUtils.plusAll(filtered, pickedPkgs);
            targetSet = SetUtils.minusAll(targetSet, overrides);
            targetSet = SetUtils.plus(targetSet, pkgName);
            targetSet = SetUtils.plus(targetSet, "ru.oneme.app");
        }
        // Keeps only installed packages, so the {a,c} example turns into {a} when c is not
        // installed.
        LinkedHashSet<String> chosen = new LinkedHashSet<>();
        for (String pkg : (Iterable<String>)targetSet) {
            if (installedSet.contains(pkg)) {
                chosen.add(pkg);
            }
        }
        // Iterates the installed map rather than the chosen set, so both the order and the uids
        // come from the installed list.
        LinkedHashMap<String, Integer> result = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> entry : installedMap.entrySet()) {
            if (chosen.contains(entry.getKey())) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    /**
     * Called when the installed apps change. It reconnects only if the computed app map is
     * different from the one that was applied.
     */
    public void refreshAppList() {
        VpnConfig config = this.activeConfig;
        // Nothing happens unless a connection is fully up and its config is known.
        if (config == null || !ObjectUtils.areEqual(this.state, "on")) {
            return;
        }
        LinkedHashMap apps = getAppsForConfig(config);
        // An empty allow list is skipped, because establishTunnel would throw for it and drop the
        // working connection.
        if (apps.equals(this.appliedApps) || (config.mode.equals("only") && apps.isEmpty())) {
            return;
        }
        this.lastChangeTime = SystemClock.elapsedRealtime();
        // Passes both the config and the apps. connect then reuses lastServerJson and skips the
        // "connecting" status and notification, so the user sees no change.
        connect(this.serverIndex, this.serverName, "изменился список программ", config, apps);
    }

    /**
     * Connects, or reconnects, to a server. A null config means a request from the user or the
     * system: it loads the saved config and resolves the server. A non-null config reuses the last
     * server entry. A null apps value runs the full sequence with status updates, while non-null
     * apps rebuild only the tunnel and restart the core. Every failure ends in stopTunnel with an
     * error.
     */
    public void connect(int index, final String name, String reason, VpnConfig config, LinkedHashMap apps) {
        CoreManager statusBus = CoreManager.STATUS_BUS;
        final CoreManager core = CoreManager.CORE;
        // Short-cut for repeating a request to the current server. If the core reports that it is
        // running, a tunnel exists and the name matches serverName, only the "on" status and the
        // notification are refreshed.
        if (config == null && ObjectUtils.areEqual(this.state, "on")) {
            boolean running;
            try {
                CoreController ctrl = CoreManager.controller;
                running = ctrl != null && ctrl.getIsRunning();
            } catch (Throwable e) {
                // If querying the core throws, the core is treated as not running, so the full connect
                // runs instead.
                running = false;
            }
            // An empty name never takes this short-cut, even when the service is on.
            if (running && this.tunnel != null && name.length() > 0 && name.equals(this.serverName)) {
                Logger.log("Сервер уже подключён");
                this.state = "on";
                int myPid = android.os.Process.myPid();
                statusBus.publish(this, new ServiceStatus("on", this.serverIndex, this.serverName, System.currentTimeMillis(), null, myPid, 64), false);
                NotificationManager nm = (NotificationManager) this.getSystemService("notification");
                try {
                    nm.notify(1, this.buildNotification(this.serverName, true));
                } catch (Throwable e) {}
                return;
            }
        }
        try {
            // Uses the config passed in, or otherwise the one that CoreManager loads for this
            // context.
            VpnConfig activeConfig = config != null ? config : CoreManager.loadVpnConfig(this);
            // The cached server is used only on reconnects that pass a config. If nothing is
            // cached yet, it falls back to resolveServerJson.
            JSONObject server = config != null ? this.lastServerJson : null;
            if (server == null) {
                server = this.resolveServerJson(index, name);
            }
            String coreConfig = ConfigBuilder.build(server, activeConfig.coreSettings);
            // Computes the app map when the caller does not supply one. This happens before any
            // state changes, so a failure here leaves the tunnel as it was until stopTunnel runs.
            Map applyApps = apps != null ? apps : this.getAppsForConfig(activeConfig);
            // Only a connect started by the user or the system reports "connecting" and shows the
            // foreground notification.
            if (apps == null) {
                this.state = "connecting";
                int myPid = android.os.Process.myPid();
                statusBus.publish(this, new ServiceStatus("connecting", this.serverIndex, this.serverName, System.currentTimeMillis(), null, myPid, 64), false);
                this.showForegroundNotification(this.serverName);
            }
            Logger.log("Подключение к VPN (" + reason + ")");
            // A non-null result from prepare means the user has not granted VPN permission. The
            // service cannot ask for it, so it fails with a message.
            if (VpnService.prepare(this) != null) {
                throw new VpnException("Нет разрешения на VPN. Откройте приложение и нажмите «Подключить».");
            }
            // The config is saved and the old core is stopped before the new tunnel exists, so the
            // new core is started only on the new descriptor.
            core.attach(this);
            CoreManager.saveConfig(this, coreConfig);
            core.stopCore();
            // keySet keeps the order of the installed list, which is the order establishTunnel
            // adds the apps in.
            ParcelFileDescriptor newTunnel = this.establishTunnel(activeConfig, applyApps.keySet());
            if (newTunnel == null) {
                throw new VpnException("Система не дала создать VPN-подключение");
            }
            // The new tunnel is stored before the old one is closed. If closing fails, that is
            // ignored and does not abort the connect.
            ParcelFileDescriptor oldTunnel = this.tunnel;
            this.tunnel = newTunnel;
            if (oldTunnel != null) {
                try {
                    oldTunnel.close();
                } catch (Throwable e) {}
            }
            // A failure to start the core becomes a VpnException with its own message, instead of
            // the generic one used in the catch below.
            try {
                core.startCore(newTunnel.getFd(), coreConfig);
            } catch (Exception e) {
                throw new VpnException("Не удалось запустить ядро VPN");
            }
            // The connection fields are committed only after the core has started. They are what
            // refreshAppList and later reconnects read.
            this.lastServerJson = server;
            this.activeConfig = activeConfig;
            this.appliedApps = applyApps;
            if (apps == null) {
                // The status is published with this flag set when a config was passed in, which is
                // on reconnects, and not set on a connect started by the user or the system.
                boolean auto = config != null;
                this.state = "on";
                int myPid = android.os.Process.myPid();
                statusBus.publish(this, new ServiceStatus("on", this.serverIndex, this.serverName, System.currentTimeMillis(), null, myPid, 64), auto);
                NotificationManager nm = (NotificationManager) this.getSystemService("notification");
                try {
                    nm.notify(1, this.buildNotification(this.serverName, true));
                } catch (Throwable e) {}
            }
            Logger.log("VPN подключён");
        } catch (Exception e) {
            // The text of a VpnException is shown as it is, and any other exception gets one
            // generic message.
            String message = e instanceof VpnException ? e.getMessage() : "Не удалось подключиться. Обнови список серверов.";
            Logger.log("Ошибка: " + message);
            // wasOn is true, so the published state becomes "error" and carries this message.
            this.stopTunnel(message, true);
        }
    }

    /**
     * Tears down the whole connection. It stops the core, closes the tunnel, resets every
     * connection field, cancels a pending reconnect, publishes the final state, then leaves the
     * foreground and stops the service with the startId of the start being handled, a stop that
     * the system ignores when a later start, such as a connect queued behind a disconnect, has
     * arrived. Close errors are ignored, so the rest of the teardown always runs.
     */
    public void stopTunnel(String error, boolean wasOn) {
        CoreManager.CORE.stopCore();
        try {
            ParcelFileDescriptor tun = this.tunnel;
            if (tun != null) {
                tun.close();
            }
        } catch (Throwable e) {}
        this.tunnel = null;
        this.lastServerJson = null;
        this.activeConfig = null;
        this.appliedApps = EmptyMap.INSTANCE;
        // Cancelled with false, so a reconnect that is already running is not interrupted.
        Future future = this.reconnectFuture;
        if (future != null) {
            future.cancel(false);
        }
        this.reconnectFuture = null;
        // The state is "error" only when there is an error message and wasOn is true. Every other
        // case gives "off".
        this.state = error != null && wasOn ? "error" : "off";
        int myPid = android.os.Process.myPid();
        CoreManager.STATUS_BUS.publish(this, new ServiceStatus(this.state, this.serverIndex, this.serverName, System.currentTimeMillis(), error, myPid, 64), false);
        // Called after the status is published, so observers see the final state before the
        // service stops.
        this.stopForeground(STOP_FOREGROUND_REMOVE);
        this.stopSelf(this.lastStartId);
        if (error == null) {
            Logger.log("Отключено");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only a bind with the VpnService action gets the binder from the platform VpnService.
        // Every other bind gets a plain Binder.
        String action = intent != null ? intent.getAction() : null;
        return ObjectUtils.areEqual(action, "android.net.VpnService") ? super.onBind(intent) : new Binder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Package broadcasts are delivered only to filters that declare the "package" data scheme.
        IntentFilter filter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        filter.addDataScheme("package");
        ObjectUtils.registerReceiver(this, this.packageReceiver, filter);
        // Installed on each create and cleared in onDestroy, so CoreManager only ever holds a
        // listener that points at a live service.
        CoreManager.stopListener = new ServiceStopListener(1, this);
    }

    @Override
    public void onDestroy() {
        // Unregistered first, so a package change can no longer trigger refreshAppList while the
        // service is shutting down.
        this.unregisterReceiver(this.packageReceiver);
        CoreManager.stopListener = null;
        // Tears down only when a tunnel is still open. It publishes "off" directly and does not go
        // through stopTunnel.
        if (this.tunnel != null) {
            CoreManager.CORE.stopCore();
            try {
                ParcelFileDescriptor t = this.tunnel;
                if (t != null) {
                    t.close();
                }
            } catch (Throwable e) {}
            this.tunnel = null;
            this.state = "off";
            int myPid = android.os.Process.myPid();
            CoreManager.STATUS_BUS.publish(this, new ServiceStatus("off", this.serverIndex, this.serverName, System.currentTimeMillis(), null, myPid, 64), false);
        }
        // After shutdown, onRevoke no longer queues work.
        this.executor.shutdown();
        super.onDestroy();
    }

    @Override
    public void onRevoke() {
        Logger.log("VPN отозван системой");
        // The revoke is handled on the executor, which puts it after any connect that is already
        // queued.
        if (!this.executor.isShutdown()) {
            this.executor.execute(new ServiceActionTask(this, 0));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Queued ahead of the start's own task, so that task runs with lastStartId set to startId.
        this.executor.execute(() -> this.lastStartId = startId);
        // Here a null action covers both a null intent and an intent without an action.
        String action = intent != null ? intent.getAction() : null;
        // A restart by the system or the always-on VPN resumes the last server
        if (action == null || action.equals("android.net.VpnService")) {
            // The last server name comes from the "grana" preferences. When that is empty it falls
            // back to the name in the saved status.
            ServiceStatus status = CoreManager.loadStatus(this);
            String lastServer = this.getApplicationContext().getSharedPreferences("grana", MODE_MULTI_PROCESS).getString("lastServer", "");
            lastServer = lastServer != null ? lastServer : "";
            if (lastServer.length() == 0) {
                lastServer = status.serverName;
            }
            // Goes to the foreground before choosing what to do, so the service is already in the
            // foreground even when it then decides to stop.
            this.showForegroundNotification(lastServer);
            // Resumes when an intent exists, when the saved state was "on", or when keepConnected
            // is set. A null intent with neither flag queues a stop task instead.
            if (intent != null || ObjectUtils.areEqual(status.state, "on") || status.keepConnected) {
                this.executor.execute(new StartTask(this, lastServer, intent, 1));
                return START_STICKY;
            }
            this.executor.execute(new ServiceActionTask(this, 2));
            return START_NOT_STICKY;
        }
        switch (action) {
            case "com.elnelor.vpn.CONNECT": {
                // Index defaults to -1 and name to "". With index -1 the connect succeeds only if
                // the name matches a server in the list.
                int index = intent.getIntExtra("index", -1);
                String name = intent.getStringExtra("name");
                name = name != null ? name : "";
                this.showForegroundNotification(name);
                this.executor.execute(new ConnectTask(this, index, name, 2));
                return START_STICKY;
            }
            case "com.elnelor.vpn.DISCONNECT":
                // Disconnect requests go through the executor too, so they run after any connect
                // that is already queued.
                this.executor.execute(new ServiceActionTask(this, 1));
                return START_NOT_STICKY;
            case "com.elnelor.vpn.REAPPLY_SPLIT":
                // startId is passed on to the task that reapplies the split.
                this.executor.execute(new ReapplySplitTask(this, startId));
                return START_STICKY;
            // Unknown actions are ignored and the service is not started again.
            default:
                return START_NOT_STICKY;
        }
    }

    public static final int NO_ERROR = 0;
}
