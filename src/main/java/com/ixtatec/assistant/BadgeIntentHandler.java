/*
 * Turns launcher badge-count broadcasts into badge updates. A static table maps each recognized
 * broadcast action to a stateless BadgeIntentSpec. The spec names the extras that carry the
 * package, class and count, and reads them into a BadgerModel. handleBadgeIntent looks the action
 * up, has the spec parse the intent, and passes the result to BadgeManager with the context from
 * SandboxClient. Before that, the spec normalizes the class name, so relative and flattened
 * component names reach BadgeManager as a separate package and a full class name.
 */
package com.ixtatec.assistant;

import android.content.Intent;
import android.text.TextUtils;

import com.melvabex.sandbox.core.client.SandboxClient;

import java.util.HashMap;
import java.util.Map;

public final class BadgeIntentHandler {

    /**
     * Keyed by intent action. It is filled once in the static block and only read afterwards, so
     * the same spec instances serve every broadcast.
     */
    private static Map<String, BadgeIntentSpec> intentSpecs = new HashMap<String, BadgeIntentSpec>();

    static {
        intentSpecs.put("org.adw.launcher.counter.SEND", new LauncherCounterSpec());
        intentSpecs.put("com.anddoes.launcher.COUNTER_CHANGED", new AnddoesCounterSpec());
        intentSpecs.put("android.intent.action.BADGE_COUNT_UPDATE", new AndroidBadgeCountSpec());
        intentSpecs.put("com.htc.launcher.action.SET_NOTIFICATION", new HtcNotificationSpec());
        intentSpecs.put("com.htc.launcher.action.UPDATE_SHORTCUT", new HtcShortcutSpec());
        intentSpecs.put("com.majeur.launcher.intent.action.UPDATE_BADGE", new MajeurBadgeSpec());
        intentSpecs.put("com.sonyericsson.home.action.UPDATE_BADGE", new SonyEricssonBadgeSpec());
        intentSpecs.put("android.intent.action.APPLICATION_MESSAGE_UPDATE", new ApplicationMessageSpec());
        intentSpecs.put("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM", new NotificationNumSpec());
        intentSpecs.put("com.mediatek.action.UNREAD_CHANGED", new MediatekUnreadSpec());
    }


    /**
     * Names the extras of a launcher badge broadcast and reads them into a BadgerModel.
     */
    public static abstract class BadgeIntentSpec {

        /**
         * An empty or null key means the broadcast carries no package. The model's package then
         * stays null unless it is later split out of a flattened class name.
         */
        abstract public String getPackageExtra();

        /**
         * An empty or null key leaves the badge count at its default of 0.
         */
        abstract public String getCountExtra();

        /**
         * With an empty or null key the class name stays null, and the normalization step in
         * parseIntent does nothing.
         */
        abstract public String getClassExtra();

        /**
         * When true, the count extra is read as a String and parsed. Otherwise it is read with
         * getIntExtra, which yields 0 when the extra is missing.
         */
        public boolean isCountAsString() {
            return false;
        }

        /**
         * Reads only the extras whose keys are non-empty, then rewrites the class name. It always
         * returns a new model and never null.
         */
        public BadgerModel parseIntent(final Intent intent) {
            BadgerModel model = new BadgerModel();
            if (!TextUtils.isEmpty(getPackageExtra())) {
                model.setPackageName(intent.getStringExtra(getPackageExtra()));
            }
            if (!TextUtils.isEmpty(getCountExtra())) {
                if (isCountAsString()) {
                    final String count = intent.getStringExtra(getCountExtra());
                    if (count != null) {
                        try {
                            // A non-numeric text such as "abc" makes parseInt throw. The exception
                            // is swallowed and the count keeps its default of 0.
                            model.setBadgeCount(Integer.parseInt(count));
                        } catch (Exception e) {
                        }
                    }
                } else {
                    model.setBadgeCount(intent.getIntExtra(getCountExtra(), 0));
                }
            }
            if (!TextUtils.isEmpty(getClassExtra())) {
                model.setClassName(intent.getStringExtra(getClassExtra()));
            }
            final String packageName = model.getPackageName();
            final String className = model.getClassName();
            // A class name relative to the package gets the package prepended: package "com.a"
            // with class ".Main" becomes "com.a.Main".
            if (packageName != null && className != null && className.startsWith(".")) {
                model.setClassName(packageName + className);
            } else if ((packageName == null || packageName.length() <= 0) && className != null) {
                // Flattened component name: "package/class"
                final int slashIndex = className.indexOf('/');
                // Needs a slash followed by at least one character. "com.a/.Main" becomes package
                // "com.a" and class "com.a.Main", and "com.a/Main" gives class "Main". "com.a/" or
                // a name without a slash is left unchanged.
                if (slashIndex >= 0 && slashIndex + 1 < className.length()) {
                    final String finalPackage = className.substring(0, slashIndex);
                    String finalClassName = className.substring(slashIndex + 1);
                    if (finalClassName.length() > 0 && finalClassName.charAt(0) == '.') {
                        finalClassName = finalPackage + finalClassName;
                    }
                    model.setPackageName(finalPackage);
                    model.setClassName(finalClassName);
                }
            }
            return model;
        }
    }


    public final static class AndroidBadgeCountSpec extends BadgeIntentSpec {

        @Override
        public String getPackageExtra() {
            return "badge_count_package_name";
        }

        @Override
        public String getCountExtra() {
            return "badge_count";
        }

        @Override
        public String getClassExtra() {
            return "badge_count_class_name";
        }
    }


    /**
     * This spec has no class key, so the model's class name stays null and no normalization
     * happens for this action.
     */
    public final static class LauncherCounterSpec extends BadgeIntentSpec {

        @Override
        public String getPackageExtra() {
            return "PNAME";
        }

        @Override
        public String getCountExtra() {
            return "COUNT";
        }

        @Override
        public String getClassExtra() {
            return null;
        }
    }


    public final static class AnddoesCounterSpec extends BadgeIntentSpec {

        @Override
        public String getPackageExtra() {
            return "package";
        }

        @Override
        public String getCountExtra() {
            return "count";
        }

        @Override
        public String getClassExtra() {
            return "class";
        }
    }


    /**
     * This spec has no package key, so the package can only come from a flattened "package/class"
     * value in the class extra.
     */
    public final static class HtcNotificationSpec extends BadgeIntentSpec {

        @Override
        public String getPackageExtra() {
            return null;
        }

        @Override
        public String getCountExtra() {
            return "com.htc.launcher.extra.COUNT";
        }

        @Override
        public String getClassExtra() {
            return "com.htc.launcher.extra.COMPONENT";
        }
    }

    public final static class HtcShortcutSpec extends BadgeIntentSpec {

        @Override
        public String getPackageExtra() {
            return "packagename";
        }

        @Override
        public String getCountExtra() {
            return "count";
        }

        @Override
        public String getClassExtra() {
            return null;
        }
    }


    public final static class MajeurBadgeSpec extends BadgeIntentSpec {

        @Override
        public String getPackageExtra() {
            return "com.majeur.launcher.intent.extra.BADGE_PACKAGE";
        }

        @Override
        public String getCountExtra() {
            return "com.majeur.launcher.intent.extra.BADGE_COUNT";
        }

        @Override
        public String getClassExtra() {
            return "com.majeur.launcher.intent.extra.BADGE_CLASS";
        }
    }


    /**
     * The count arrives as text and goes through the parsing branch of parseIntent.
     */
    public final static class SonyEricssonBadgeSpec extends BadgeIntentSpec {

        @Override
        public String getPackageExtra() {
            return "com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME";
        }

        @Override
        public String getCountExtra() {
            return "com.sonyericsson.home.intent.extra.badge.MESSAGE";
        }

        @Override
        public String getClassExtra() {
            return "com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME";
        }

        @Override
        public boolean isCountAsString() {
            return true;
        }
    }

    /**
     * This spec has no package key and a text count, so both the string parsing and the
     * flattened-name split can apply.
     */
    public final static class ApplicationMessageSpec extends BadgeIntentSpec {

        @Override
        public String getPackageExtra() {
            return null;
        }

        @Override
        public String getCountExtra() {
            return "android.intent.extra.update_application_message_text";
        }

        @Override
        public String getClassExtra() {
            return "android.intent.extra.update_application_component_name";
        }

        @Override
        public boolean isCountAsString() {
            return true;
        }
    }

    public final static class NotificationNumSpec extends BadgeIntentSpec {

        @Override
        public String getPackageExtra() {
            return "packageName";
        }

        @Override
        public String getCountExtra() {
            return "notificationNum";
        }

        @Override
        public String getClassExtra() {
            return "className";
        }
    }

    /**
     * Like the other package-less specs, it relies on the component extra to supply the package.
     */
    public final static class MediatekUnreadSpec extends BadgeIntentSpec {

        @Override
        public String getPackageExtra() {
            return null;
        }

        @Override
        public String getCountExtra() {
            return "com.mediatek.intent.extra.UNREAD_NUMBER";
        }

        @Override
        public String getClassExtra() {
            return "com.mediatek.intent.extra.UNREAD_COMPONENT";
        }

    }

    /**
     * Returns true whenever the action is in the table, even if the extras were missing and the
     * update carries null names or a zero count. It returns false for a null intent, a null action
     * or an unknown action, so callers can handle those another way.
     */
    public static boolean handleBadgeIntent(final Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return false;
        }
        BadgeIntentSpec spec = intentSpecs.get(intent.getAction());
        if (spec != null) {
            BadgerModel badge = spec.parseIntent(intent);
            if (badge != null) {
                BadgeManager.getInstance().updateBadge(SandboxClient.getContext(), badge.getPackageName(), badge.getClassName(), badge.getBadgeCount());
            }
            return true;
        }
        return false;
    }
}
