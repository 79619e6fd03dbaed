package com.example.umengupdatelib;

public final class R {
	public static final class drawable {
		public static final int umeng_common_gradient_green = 2130837721;
		public static final int umeng_common_gradient_orange = 2130837722;
		public static final int umeng_common_gradient_red = 2130837723;
		public static final int umeng_update_btn_check_off_focused_holo_light = 2130837893;
		public static final int umeng_update_btn_check_off_holo_light = 2130837894;
		public static final int umeng_update_btn_check_off_pressed_holo_light = 2130837895;
		public static final int umeng_update_btn_check_on_focused_holo_light = 2130837896;
		public static final int umeng_update_btn_check_on_holo_light = 2130837897;
		public static final int umeng_update_btn_check_on_pressed_holo_light = 2130837898;
		public static final int umeng_update_button_cancel_bg_focused = 2130837899;
		public static final int umeng_update_button_cancel_bg_normal = 2130837900;
		public static final int umeng_update_button_cancel_bg_selector = 2130837901;
		public static final int umeng_update_button_cancel_bg_tap = 2130837902;
		public static final int umeng_update_button_check_selector = 2130837903;
		public static final int umeng_update_button_close_bg_selector = 2130837904;
		public static final int umeng_update_button_ok_bg_focused = 2130837905;
		public static final int umeng_update_button_ok_bg_normal = 2130837906;
		public static final int umeng_update_button_ok_bg_selector = 2130837907;
		public static final int umeng_update_button_ok_bg_tap = 2130837908;
		public static final int umeng_update_close_bg_normal = 2130837909;
		public static final int umeng_update_close_bg_tap = 2130837910;
		public static final int umeng_update_dialog_bg = 2130837911;
		public static final int umeng_update_title_bg = 2130837912;
		public static final int umeng_update_wifi_disable = 2130837913;
	}

	public static final class id {

		public static final int umeng_common_icon_view = 2131558778;

		public static final int umeng_common_notification = 2131558782;

		public static final int umeng_common_notification_controller = 2131558779;

		public static final int umeng_common_progress_bar = 2131558785;

		public static final int umeng_common_progress_text = 2131558784;

		public static final int umeng_common_rich_notification_cancel = 2131558781;

		public static final int umeng_common_rich_notification_continue = 2131558780;

		public static final int umeng_common_title = 2131558783;

		public static final int umeng_update_content = 2131558918;

		public static final int umeng_update_id_cancel = 2131558921;

		public static final int umeng_update_id_check = 2131558919;

		public static final int umeng_update_id_close = 2131558917;

		public static final int umeng_update_id_ignore = 2131558922;

		public static final int umeng_update_id_ok = 2131558920;

		public static final int umeng_update_wifi_indicator = 2131558916;

	}

	public static final class layout {
		public static final int umeng_common_download_notification = 2130903133;
		public static final int umeng_update_dialog = 2130903169;
	}

	public static final class string {

		public static final int UMAppUpdate = 2131099729;

		public static final int UMBreak_Network = 2131099721;

		public static final int UMDialog_InstallAPK = 2131099733;

		public static final int UMGprsCondition = 2131099727;

		public static final int UMIgnore = 2131099731;

		public static final int UMNewVersion = 2131099723;

		public static final int UMNotNow = 2131099730;

		public static final int UMTargetSize = 2131099726;

		public static final int UMToast_IsUpdating = 2131099732;

		public static final int UMUpdateCheck = 2131099734;

		public static final int UMUpdateContent = 2131099724;

		public static final int UMUpdateNow = 2131099728;

		public static final int UMUpdateSize = 2131099725;

		public static final int UMUpdateTitle = 2131099722;

		public static final int umeng_common_action_cancel = 2131099696;

		public static final int umeng_common_action_continue = 2131099695;

		public static final int umeng_common_action_info_exist = 2131099692;

		public static final int umeng_common_action_pause = 2131099694;

		public static final int umeng_common_download_failed = 2131099702;

		public static final int umeng_common_download_finish = 2131099703;

		public static final int umeng_common_download_notification_prefix = 2131099697;

		public static final int umeng_common_icon = 2131099706;

		public static final int umeng_common_info_interrupt = 2131099693;

		public static final int umeng_common_network_break_alert = 2131099701;

		public static final int umeng_common_patch_finish = 2131099704;

		public static final int umeng_common_pause_notification_prefix = 2131099698;

		public static final int umeng_common_silent_download_finish = 2131099705;

		public static final int umeng_common_start_download_notification = 2131099699;

		public static final int umeng_common_start_patch_notification = 2131099700;
	}

}
