/*
 * Holds a fixed table that maps drawable resource ids from the widgets module's R class to a Spec
 * of one float, one int and two booleans, and hands entries out by lookup. The table is filled
 * once, in the static initializer, when the class is first initialized. After that, the only
 * access is the read in specFor, so no entry is added, removed or replaced at run time. A caller
 * passes a drawable id and gets back the Spec recorded for it, or null when the id has no entry,
 * so each caller has to handle null. Spec only carries the values, and nothing in this class reads
 * its fields or acts on them.
 */
package com.renroza.liquidglass.widgets.helper;

import android.util.SparseArray;

import com.renroza.liquidglass.widgets.R;

/**
 * Glass background specs for preview drawables, keyed by drawable resource id.
 */
public final class GlassPreviewDrawables {

    /**
     * Keys are int resource ids, and SparseArray keeps them in a sorted int array searched by
     * binary search, so the ids are never boxed as they would be with a HashMap. The order of the
     * put calls below therefore has no effect on lookup. A put whose key is already present
     * replaces the earlier value, so if one id were listed twice, specFor would return the later
     * Spec. The field is private and is written only inside the static block.
     */
    private static final SparseArray<Spec> SPECS = new SparseArray<>();

    static {
        // Every entry follows one shape: the id, then a Spec built from a float, the int
        // -16250864, true, and sometimes a fourth boolean. Across the whole table the second and
        // third arguments never change, so entries differ only in the float and in whether the
        // fourth argument is given. This entry uses the three-argument constructor, so its
        // splitArtTint comes out false while tintArt is true.
        SPECS.put(R.drawable.bat_with_data, new Spec(0.14138818F, -16250864, true));
        // Same shape as bat_with_data above, with a different float: 0.2647059F instead of
        // 0.14138818F. Both take the three-argument path, so both have splitArtTint false.
        SPECS.put(R.drawable.main_bat, new Spec(0.2647059F, -16250864, true));
        // This is the first entry built with the four-argument constructor, and it passes true, so
        // splitArtTint is true. Whether an entry gets the fourth argument does not follow from its
        // float. 0.5F appears both with and without it in this table, as do 0.14138818F and
        // 0.2647059F. Compare battery_progres a few entries down, which has 0.5F and no fourth
        // argument.
        SPECS.put(R.drawable.main_bat2_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.device_info_bar_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.screen_time_long_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.battery_progres, new Spec(0.5F, -16250864, true));
        SPECS.put(R.drawable.battery_progres2, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.bat_2_main_info3_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.battery_emoji_info_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.bat_dot_y_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.bat_dot_y2_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.bat_5_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.battery_01s_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.bat_preview_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.per_new2_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.device_info_bar2_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.ai_apps_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.ai_mix_2_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.bookmark_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.bookmark_l_glass, new Spec(0.2647059F, -16250864, true));
        // custom_app_name_glass and custom_app_s sit next to each other but take different floats,
        // 0.5F and 0.14138818F. Both use the three-argument form.
        SPECS.put(R.drawable.custom_app_name_glass, new Spec(0.5F, -16250864, true));
        SPECS.put(R.drawable.custom_app_s, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.google_apps_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.search_bar7_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.social_apps_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.social_apps2_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.all_info_widget_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.ana_6b_glass, new Spec(0.5F, -16250864, true));
        SPECS.put(R.drawable.cal_01_y_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.cal_02_y_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.cal_04_y_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.cal_oval_glass, new Spec(0.5F, -16250864, true));
        SPECS.put(R.drawable.calc_full_y_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.calc_full_yw2_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.calender_n10_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.calender_n11_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.clock_cal_widget_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.clock_n10_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.clock_n4_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.clock_n8_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.day_progress, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.day_time_glass, new Spec(0.5F, -16250864, true, true));
        // 0.11632391F is the smallest float in the table. Only a few ids use it, here and further
        // down: hour_count_glass, yeardays_glass, pedometer_main5_glass,
        // progress_greencool5_glass, habit_widget_r_glass, ram_widget_s2_glass and
        // rom_widget_s2_glass. Some of these have the fourth argument and some do not.
        SPECS.put(R.drawable.days_count_glass, new Spec(0.11632391F, -16250864, true, true));
        SPECS.put(R.drawable.event_caleneder_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.event_widget2_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.event_widget_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.hour_count_glass, new Spec(0.11632391F, -16250864, true, true));
        SPECS.put(R.drawable.month_progress, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.oval_calen2, new Spec(0.5F, -16250864, true));
        SPECS.put(R.drawable.oval_calen3, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.oval_calen_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.seven_day_widget_glass, new Spec(0.2647059F, -16250864, true, true));
        SPECS.put(R.drawable.year_progress_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.yeardays_glass, new Spec(0.11632391F, -16250864, true, true));
        // From here through youtube_y2, every entry uses 0.2647059F and the three-argument form,
        // except ana_you2r_glass, which adds true as a fourth argument. The run stays together
        // only because of the order of the calls. Lookup does not depend on that order, so new ids
        // can be added anywhere in the block.
        SPECS.put(R.drawable.amazon_r_glass, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.ana_you2r_glass, new Spec(0.2647059F, -16250864, true, true));
        SPECS.put(R.drawable.calc_you_r, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.camera_y_r, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.chat_voice_r, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.chat_y_ai_r, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.chat_y_r, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.chrome_r, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.claude_ai_s, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.contact_y_r, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.copilot_y_r_glass, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.deepseek_y_r_glass, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.dial_yr, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.discord_y_glass, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.facebook_yr, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.file_manager_yr, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.gallery_yr, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.google_r, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.grok_r_glass, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.instagram_yr, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.map_yr, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.message_yr, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.mx_player_r, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.netflix_r, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.open_cal_m_r, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.open_email_yr, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.open_gem_r_glass, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.open_incog_r_glass, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.open_lense_r_glass, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.perplex_r_glass, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.photos_yr, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.playstore_yr, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.reddit_yr, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.settings_yr, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.snapchat_yr, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.spotify_yr, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.telegram_n_yr, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.threds_r, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.tiktok_yr, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.vlc_yr, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.whatsapp_yr, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.x_y_r, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.youtube_y2, new Spec(0.2647059F, -16250864, true));
        // The clock entries that start here mostly use 0.14138818F, but several close neighbours
        // of that value appear: 0.14120305F, 0.14138454F and 0.14149366F. Each is stored exactly
        // as written, with no rounding or grouping.
        SPECS.put(R.drawable.ana_6_bg_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.ana_9_glass, new Spec(0.14138818F, -16250864, true));
        // 0.14120305F differs from the common 0.14138818F only from the fourth significant digit
        // on. Since cornerRatio is stored as given, an equality test between the two values is
        // false, and code that groups entries by this field would keep them apart.
        SPECS.put(R.drawable.analog12_widget_you_glass, new Spec(0.14120305F, -16250864, true));
        SPECS.put(R.drawable.analog7_widget_m, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.analog8_widget_m_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.analog_clock_1_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.analog_widget_2_main_info_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.analog_widget_3_main_info_glass, new Spec(0.14120305F, -16250864, true));
        SPECS.put(R.drawable.analog_widget_4_main_info_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.analog_widget_5_main_info_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.digi_ocean_glass, new Spec(0.14120305F, -16250864, true));
        SPECS.put(R.drawable.hybrid_clock_1, new Spec(0.14138818F, -16250864, true));
        // ana_6a takes 0.5F with the three-argument form, unlike most clock entries around it,
        // which use 0.14138818F.
        SPECS.put(R.drawable.ana_6a, new Spec(0.5F, -16250864, true));
        SPECS.put(R.drawable.analog_clock_l, new Spec(0.14120305F, -16250864, true));
        // chin_glass is the only entry with 0.14138454F. It is kept as its own literal rather than
        // sharing the common 0.14138818F.
        SPECS.put(R.drawable.chin_glass, new Spec(0.14138454F, -16250864, true));
        SPECS.put(R.drawable.click_mini, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.clock_new, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.clock_ver_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.digi_ana_new_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.digi_clock_4_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.digi_clock_7_glass, new Spec(0.14120305F, -16250864, true));
        // digi_clock_8_glass is the only entry with 0.14149366F. Its neighbours digi_clock_7_glass
        // and digi_clock_9_glass use 0.14120305F and 0.14138818F.
        SPECS.put(R.drawable.digi_clock_8_glass, new Spec(0.14149366F, -16250864, true));
        SPECS.put(R.drawable.digi_clock_9_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.digi_clock_10, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.digi_clock_11, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.digi_clock_12_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.hhs_glass, new Spec(0.14120305F, -16250864, true));
        SPECS.put(R.drawable.new_clock_digi_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.new_clock_digi12_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.new_clock_digi13_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.shape_clock_yf_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.shape_clock_yf2_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.shape_clock_yf3_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.shape_clock_yf4_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.shape_clock_yf5_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.shape_clock_yf6_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.shape_clock_yf7_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.time_oval, new Spec(0.5F, -16250864, true));
        SPECS.put(R.drawable.alarm_clock3_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.alarm_clock_bar_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.alarm_oval_glass, new Spec(0.5F, -16250864, true, true));
        // 0.2643327F sits just below the 0.2647059F used by many other entries, and only
        // alarm_oval2_glass uses it. Unlike alarm_oval_glass just above, this entry has no fourth
        // argument, so its splitArtTint is false.
        SPECS.put(R.drawable.alarm_oval2_glass, new Spec(0.2643327F, -16250864, true));
        SPECS.put(R.drawable.world_clock_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.world_clock2, new Spec(0.5F, -16250864, true));
        SPECS.put(R.drawable.world_clock3, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.world_clock4, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.world_clock5, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.world_clock_widget, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.compass_big_info, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.compass_big_info2_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.compass_big_info3_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.compass_big_info4_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.compass_big_info5_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.call_contects_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.call_widget_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.contact_long_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.contact_u_f1_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.contact_u_f2_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.contact_u_f6_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.contact_u_f4_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.contact_u_f5_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.contact_u_f_s_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.massage_contect_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.message_widget_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.telegram_chat_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.whatsapp_chat_glass, new Spec(0.5F, -16250864, true, true));
        // Of the four square_folder entries, only square_folder_v_glass uses 0.5F. The other three
        // use 0.14138818F, and none of the four passes a fourth argument.
        SPECS.put(R.drawable.square_folder_l_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.square_folder_s_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.square_folder_v_glass, new Spec(0.5F, -16250864, true));
        SPECS.put(R.drawable.square_folder_y_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.ai_chtgpt_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.ai_grook_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.ai_mix_3_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.ai_mix_4_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.ai_perplex_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.chat_all2_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.chat_gpt_only_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.chatgpt_voice_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.claude_oval_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.cloude_voice_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.copilot_oval_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.gamini_r2_glass, new Spec(0.5F, -16250864, true, true));
        // The ear_buds_main_c entries vary in both values. c takes 0.14138818F with the fourth
        // flag. c2 to c5 and c7 take 0.14138818F without it, and c6 takes 0.14138818F with it. c8
        // takes 0.2647059F without it, and c9 to c11 take 0.5F with it. Each id has to be looked
        // up on its own, because its suffix does not predict its Spec.
        SPECS.put(R.drawable.ear_buds_main_c_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.ear_buds_main_c2_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.ear_buds_main_c3_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.ear_buds_main_c4_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.ear_buds_main_c5_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.ear_buds_main_c6_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.ear_buds_main_c7_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.ear_buds_main_c8_glass, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.ear_buds_main_c9_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.ear_buds_main_c10_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.ear_buds_main_c11_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.battery_mini_glass, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.ms_disk_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.ms_large_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.ms_large2_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.ms_oval_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.ms_simple_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.ms_simple_2_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.ms_small_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.music_bar_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.music_bar2_glass, new Spec(0.5F, -16250864, true, true));
        // The clip board, list and note entries in this stretch all share 0.14138818F and the
        // three-argument form. The reminder entries that follow add true as the fourth argument.
        SPECS.put(R.drawable.clip_board_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.clip_board_r_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.list_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.list_lambi2_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.note_i_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.note_lambi_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.note_main_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.reminder_r_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.reminder_s_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.whats_on_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.heart_rate_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.heart_rate2_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.pedometer_main2_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.pedometer_main3_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.pedometer_main5_glass, new Spec(0.11632391F, -16250864, true));
        SPECS.put(R.drawable.pedometer_mini_glass, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.sleep_quality_r_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.sleep_quality2_r_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.sleep_quality3_r_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.step_calorie_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.step_calorie2_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.step_oval3_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.step_oval4_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.step_oval5_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.step_oval6_glass, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.water_widget_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.water_widget2_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.water_widget3_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.ph_2_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.ph_3_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.personalization_l_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.personalization_o_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.photos_test_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.photos_test2_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.custom_q_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.fact_mm_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.jokes_w_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.quotes_tt_you_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.tap_quotes_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.tap_quotes2_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.tips_w_glass, new Spec(0.14138818F, -16250864, true));
        // Most ids from here to youtube_r_glass pass true as the fourth argument, with either 0.5F
        // or 0.14138818F. The search bar ids all use 0.5F, while search_mix_box_glass,
        // search_mix2_glass and the search_you ids use 0.14138818F.
        SPECS.put(R.drawable.crome_r_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.google_all_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.google_docs_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.google_drive_r_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.google_gpay_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.google_maps_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.google_r2_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.google_sheet_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.mail_r2_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.palystore_r2_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.photo_r2_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.search_bar1_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.search_bar2_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.search_bar4_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.search_bar5_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.search_bar6_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.search_bar8_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.search_bar9_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.search_mix_box_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.search_mix2_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.search_oval_r_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.search_you_2_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.search_you_gem_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.youtube_r_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.phone_usage_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.progress_greencool_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.progress_greencool3_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.progress_greencool4_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.progress_greencool5_glass, new Spec(0.11632391F, -16250864, true));
        SPECS.put(R.drawable.screen_time_oval_glass, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.screen_time_widget_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.moon_phase_r2_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.air_quality_widget_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.humidity_widget_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.location_and_weather_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.location_and_weather2_glass, new Spec(0.14138818F, -16250864, true));
        // moonrise_oval_glass and moonset_oval_glass take 0.5F without the fourth argument.
        // sunrise_oval_glass and sunset_oval_glass below take 0.5F with it set to true. These
        // near-identical names still get different splitArtTint values.
        SPECS.put(R.drawable.moonrise_oval_glass, new Spec(0.5F, -16250864, true));
        SPECS.put(R.drawable.moonset_oval_glass, new Spec(0.5F, -16250864, true));
        SPECS.put(R.drawable.moontime_widget_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.sun_time_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.sunrise_oval_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.sunset_oval_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.three_day_weather_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.uv_widget_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.visibilityr_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.weather_0_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.weather_2_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.weather_16_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.weather_large_2_s_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.weather_large_3_s_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.weather_large_4_s_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.weather_long_glass, new Spec(0.5F, -16250864, true));
        SPECS.put(R.drawable.weather_long_r_glass, new Spec(0.5F, -16250864, true));
        SPECS.put(R.drawable.weather_oval_glass, new Spec(0.5F, -16250864, true));
        SPECS.put(R.drawable.weather_oval2_glass, new Spec(0.5F, -16250864, true));
        SPECS.put(R.drawable.wind_speed_widget_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.age_widget_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.event_oval_glass, new Spec(0.5F, -16250864, true));
        SPECS.put(R.drawable.event_s_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.habit_widget_r_glass, new Spec(0.11632391F, -16250864, true));
        SPECS.put(R.drawable.pomodoro_widget_r_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.stopwatch_widget_r_glass, new Spec(0.14138818F, -16250864, true));
        // In this run of toggle entries, every id ending in _oval_glass uses 0.5F and passes true
        // as the fourth argument. Every entry here using 0.2647059F takes the three-argument form.
        // Other ids in the run mix 0.5F or 0.14138818F, with or without the fourth argument.
        SPECS.put(R.drawable.airplane_oval_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.auto_rotate_off_fr_glass, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.bluetooth_fr_glass, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.bluetooth_oval_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.dark_mode_glass, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.dark_mode_oval_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.data_oval_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.dnd_off_fr_glass, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.dnd_oval_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.flashlight_off_r_glass, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.hotspot_off_fr_glass, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.hotspot_oval_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.ic_airplane_off_fr_glass, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.ic_wifi_off_r_glass, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.location_off_fr_glass, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.location_oval_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.mobile_data_fr_glass, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.quick_settings_widget_preview_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.quick_settings_widget2_preview_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.rotate_oval_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.sound_2_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.sound_mode_glass, new Spec(0.5F, -16250864, true));
        SPECS.put(R.drawable.sound_mode3_glass, new Spec(0.5F, -16250864, true));
        SPECS.put(R.drawable.sound_mode_s_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.torch_oval_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.torch_widget_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.vibrate_off_r_glass, new Spec(0.2647059F, -16250864, true));
        SPECS.put(R.drawable.vibrate_oval_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.volume_horizontal_glass, new Spec(0.5F, -16250864, true));
        SPECS.put(R.drawable.volume_vertical_glass, new Spec(0.5F, -16250864, true));
        SPECS.put(R.drawable.volume_widget_r_preview_glass, new Spec(0.14138818F, -16250864, true, true));
        SPECS.put(R.drawable.wifi_oval_glass, new Spec(0.5F, -16250864, true, true));
        // This run mostly uses 0.5F with the three-argument form. The exceptions are
        // memory_progress_glass and storage_progress_glass, which pass a fourth true, and the
        // ram_widget_s and rom_widget_s ids, which drop to 0.14138818F or 0.11632391F.
        // battery_oval_glass and clock_oval_glass here have no fourth argument, unlike the
        // _oval_glass toggles above, so an oval name alone does not decide the flag.
        SPECS.put(R.drawable.android_datass_glass, new Spec(0.5F, -16250864, true));
        SPECS.put(R.drawable.battery_oval_glass, new Spec(0.5F, -16250864, true));
        SPECS.put(R.drawable.clock_oval_glass, new Spec(0.5F, -16250864, true));
        SPECS.put(R.drawable.data_info_y_glass, new Spec(0.5F, -16250864, true));
        SPECS.put(R.drawable.device_name_bg_glass, new Spec(0.5F, -16250864, true));
        SPECS.put(R.drawable.device_temp_glass, new Spec(0.5F, -16250864, true));
        SPECS.put(R.drawable.ip_datass_glass, new Spec(0.5F, -16250864, true));
        SPECS.put(R.drawable.memory_progress_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.memory_widget_glass, new Spec(0.5F, -16250864, true));
        SPECS.put(R.drawable.owner_name_bg_glass, new Spec(0.5F, -16250864, true));
        SPECS.put(R.drawable.ram_datass_glass, new Spec(0.5F, -16250864, true));
        SPECS.put(R.drawable.ram_storage_glass, new Spec(0.5F, -16250864, true));
        SPECS.put(R.drawable.ram_widget_s_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.ram_widget_s2_glass, new Spec(0.11632391F, -16250864, true));
        SPECS.put(R.drawable.rom_datass_glass, new Spec(0.5F, -16250864, true));
        SPECS.put(R.drawable.rom_widget_s_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.rom_widget_s2_glass, new Spec(0.11632391F, -16250864, true));
        SPECS.put(R.drawable.speed_test_glass, new Spec(0.5F, -16250864, true));
        SPECS.put(R.drawable.speed_test_image_glass, new Spec(0.5F, -16250864, true));
        SPECS.put(R.drawable.storage_progress_glass, new Spec(0.5F, -16250864, true, true));
        SPECS.put(R.drawable.uptime_widget_glass, new Spec(0.5F, -16250864, true));
        SPECS.put(R.drawable.photo_5_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.photo_1_glass, new Spec(0.14138818F, -16250864, true));
        // photo_2_glass is the only entry using 0.22051282F. The other numbered photo_N_glass ids
        // use 0.14138818F, and the two large variants below use 0.15424165F.
        SPECS.put(R.drawable.photo_2_glass, new Spec(0.22051282F, -16250864, true));
        SPECS.put(R.drawable.photo_3_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.photo_4_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.photo_6_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.photo_7_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.photo_8_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.photo_9_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.photo_10_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.photo_11_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.photo_12_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.photo_13_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.photo_14_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.photo_15_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.photo_16_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.photo_17_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.photo_18_glass, new Spec(0.14138818F, -16250864, true));
        // 0.15424165F appears only on the two large photo entries, which sit between
        // photo_18_glass and photo_19_glass. Placing them there has no effect on lookup.
        SPECS.put(R.drawable.photo_1_large_glass, new Spec(0.15424165F, -16250864, true));
        SPECS.put(R.drawable.photo_2_large_glass, new Spec(0.15424165F, -16250864, true));
        SPECS.put(R.drawable.photo_19_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.photo_20_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.photo_21_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.photo_22_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.photo_23_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.photo_24_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.photo_25_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.photo_28_glass, new Spec(0.14138818F, -16250864, true));
        SPECS.put(R.drawable.weather_7_glass, new Spec(0.14138818F, -16250864, true, true));
        // To add an id, add a put inside this block, because SPECS is private and nothing outside
        // the static initializer writes to it. Each R.drawable constant must exist at compile
        // time, so removing a listed drawable from the resources makes compilation fail here
        // rather than making a lookup return null at run time.
        SPECS.put(R.drawable.weather_provider_2_glass, new Spec(0.14138818F, -16250864, true, true));
    }

    /**
     * The private constructor has no callers, so the class is never instantiated, and all access
     * goes through the static specFor.
     */
    private GlassPreviewDrawables() {}

    /** Returns null for drawables without a recorded glass spec. */
    public static Spec specFor(int drawableResId) {
        // SparseArray.get returns null when the key is absent, which is how unlisted ids produce
        // null. For example, specFor(R.drawable.main_bat) returns the Spec with 0.2647059F and
        // splitArtTint false, while an id with no put call returns null. The stored reference is
        // returned directly, so every caller asking for the same id receives the same Spec
        // instance. Its fields are final, so no caller can change the values another caller sees.
        return SPECS.get(drawableResId);
    }

    /**
     * A value holder whose four public fields are final and set once in the constructor. The
     * constructors run no checks, so any float, including a negative value or NaN, and any int are
     * stored as given. Instances can also be built outside this table, because both constructors
     * are public.
     */
    public static final class Spec {
        /**
         * Set from the first constructor argument. In this table it ranges from 0.11632391F up to
         * 0.5F, and most entries use 0.14138818F, 0.2647059F or 0.5F.
         */
        public final float cornerRatio;
        /**
         * Stored as a plain int with no conversion. Every entry in this table passes -16250864, so
         * the field never varies among the table's Specs.
         */
        public final int baseColor;
        /**
         * True for every entry in this table, since each put passes true as the third argument. A
         * false value can only come from a Spec built elsewhere.
         */
        public final boolean tintArt;
        /**
         * Defaults to false through the three-argument constructor. Only entries that pass a
         * fourth argument set it, and every four-argument call in this table passes true.
         */
        public final boolean splitArtTint;

        /**
         * Delegates to the four-argument constructor with false as the last argument, so field
         * assignment happens in one place. A new field would only need to be set in the longer
         * constructor.
         */
        public Spec(float cornerRatio, int baseColor, boolean tintArt) {
            this(cornerRatio, baseColor, tintArt, false);
        }

        /**
         * Assigns all four final fields. Java requires every final field to be assigned exactly
         * once on every constructor path, and the delegation from the shorter constructor meets
         * that rule by going through this one.
         */
        public Spec(float cornerRatio, int baseColor, boolean tintArt, boolean splitArtTint) {
            this.cornerRatio = cornerRatio;
            this.baseColor = baseColor;
            this.tintArt = tintArt;
            this.splitArtTint = splitArtTint;
        }
    }
}
