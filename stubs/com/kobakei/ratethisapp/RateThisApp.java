// Stand-in for the RateThisApp library (not served): it keeps the first launch date, the launch count
// and the criteria for asking for a rating. Only the members that the app calls.
package com.kobakei.ratethisapp;

import android.content.Context;
import android.content.SharedPreferences;

public class RateThisApp {

    private static Config config = new Config(7, 10);

    public static void onCreate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("RateThisApp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains("rta_install_date")) {
            editor.putLong("rta_install_date", System.currentTimeMillis());
        }
        editor.putInt("rta_launch_times", prefs.getInt("rta_launch_times", 0) + 1).apply();
    }

    public static void init(Config config) {
        RateThisApp.config = config;
    }

    public static class Config {
        final int criteriaInstallDays;
        final int criteriaLaunchTimes;

        public Config(int criteriaInstallDays, int criteriaLaunchTimes) {
            this.criteriaInstallDays = criteriaInstallDays;
            this.criteriaLaunchTimes = criteriaLaunchTimes;
        }
    }
}
