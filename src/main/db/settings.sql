-- fonts: helvetica-bold.ttf
-- app_settings rows for the shipped database (read by src/main/db/db.sql).
-- No font file is needed: no font setting is read without a check (data.md 2.3).
-- Every non-image row is loaded as a string into IPConstants.app_settings.
-- Colours: 6 or 8 (AARRGGBB) hex digits without '#'.
-- Image settings: text row <setting> = '<setting>_img', and an image row
-- key '<setting>_img', type 'image', content = PNG bytes (getImageFromSettings(value)).
-- The splash value 'app_std_splash_bg_img' contains 'app_std_splash_bg' as
-- MemCacheableImageView requires.


-- 2.2 switch keys
INSERT INTO app_settings(key, type, content) VALUES ('navigation', 'string', 'tabbar');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_require_login_at_startup', 'boolean', 'no');
INSERT INTO app_settings(key, type, content) VALUES ('grouped_navigation_item', 'boolean', 'no');
INSERT INTO app_settings(key, type, content) VALUES ('paged_dashboard', 'boolean', 'no');
INSERT INTO app_settings(key, type, content) VALUES ('userid', 'string', '1001');
INSERT INTO app_settings(key, type, content) VALUES ('app_has_inforyou_login', 'boolean', 'no');
INSERT INTO app_settings(key, type, content) VALUES ('app_has_header', 'boolean', 'yes');
INSERT INTO app_settings(key, type, content) VALUES ('app_has_custom_header', 'boolean', 'no');
INSERT INTO app_settings(key, type, content) VALUES ('app_aggregation_flag', 'boolean', 'no');

-- 2.3 must exist (CRASH if absent)
INSERT INTO app_settings(key, type, content) VALUES ('app_booking_tabs_color', 'color', 'ec6f1f');
INSERT INTO app_settings(key, type, content) VALUES ('app_detail_title_overlay_color', 'color', 'a2000000');
INSERT INTO app_settings(key, type, content) VALUES ('app_detail_title_overlay_font_color', 'color', 'ffffff');
INSERT INTO app_settings(key, type, content) VALUES ('app_detail_top_bottom_line_color_dynamic_container', 'color', 'dddddd');
INSERT INTO app_settings(key, type, content) VALUES ('app_navbar_color', 'color', 'ec6f1f');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_android_dark_color', 'color', 'c25a17');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_android_darken_color', 'color', '8f4210');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_android_light_color', 'color', 'f5f5f5');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_android_menu_separator_color', 'color', 'dddddd');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_android_menu_tint_color', 'color', 'ffffff');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_android_tabbar_border_tint', 'color', 'cccccc');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_app_copyright', 'string', 'Copyright Fenronex. All rights reserved.');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_bg_table_color', 'color', 'ffffff');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_bg_table_color_location_home', 'color', 'ffffff');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_booking_border_radius', 'integer', '6');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_booking_choose_location_subtitle_color', 'color', '666666');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_booking_choose_location_title_color', 'color', '333333');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_booking_choose_location_view_bg', 'color', 'ffffff');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_booking_choose_location_view_bg_onpress', 'color', 'e7e7e7');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_booking_confirm_button_bg_color', 'color', 'ec6f1f');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_booking_day_button_bg_color', 'color', 'ffffff');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_booking_day_button_border_color', 'color', 'cccccc');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_booking_day_button_text_color', 'color', '333333');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_booking_day_internal_button_bg_color', 'color', 'ec6f1f');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_booking_day_internal_button_text_color', 'color', 'ffffff');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_booking_header_bg_color', 'color', 'ec6f1f');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_booking_row_table_alpha', 'string', '1.0');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_booking_row_table_alternate_color', 'color', 'f5f5f5');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_booking_row_table_color', 'color', 'ffffff');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_booking_row_title_color', 'color', '333333');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_booking_section_header_text_color', 'color', 'ffffff');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_booking_today_button_bg_color', 'color', 'ec6f1f');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_booking_today_button_border_color', 'color', 'c25a17');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_booking_today_button_text_color', 'color', 'ffffff');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_booking_tomorrow_button_bg_color', 'color', 'ffffff');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_booking_tomorrow_button_border_color', 'color', 'cccccc');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_booking_tomorrow_button_text_color', 'color', '333333');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_border_radius', 'integer', '6');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_box_bg_alpha', 'string', '1.0');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_box_bg_color', 'color', 'ffffff');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_box_bg_link_alpha', 'string', '1.0');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_box_bg_link_color', 'color', 'f5f5f5');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_box_border_color', 'color', 'dddddd');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_box_border_color_location_home', 'color', 'dddddd');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_box_full_width', 'boolean', 'no');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_box_link_color', 'color', '1f6fb2');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_btn_color_inforyou_login', 'color', 'ec6f1f');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_btn_text_color_cancelRegistration', 'color', 'ffffff');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_category_title_table_color', 'color', '333333');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_category_title_table_color_alternate', 'color', '333333');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_credit_link_color', 'color', '1f6fb2');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_events_view_title', 'string', 'Events');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_img_border_color', 'color', 'dddddd');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_label_category_bg_color', 'color', '1f6fb2');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_label_category_text_color', 'color', 'ffffff');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_label_color', 'color', '666666');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_label_date_bg_color', 'color', 'ec6f1f');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_label_date_text_color', 'color', 'ffffff');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_label_table_color', 'color', '666666');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_label_table_color_alternate', 'color', '666666');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_location_home_choose_location_subtitle_color', 'color', '666666');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_location_home_choose_location_title_color', 'color', '333333');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_location_info_location_home_view_bg', 'color', 'ffffff');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_location_info_location_home_view_bg_pressed', 'color', 'e7e7e7');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_menu_row_table_alternate_color', 'color', 'f5f5f5');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_menu_row_table_color', 'color', 'ffffff');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_price_value_table_color', 'color', 'ec6f1f');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_row_table_alpha', 'string', '1.0');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_row_table_alternate_color', 'color', 'f5f5f5');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_row_table_color', 'color', 'ffffff');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_separator_border_color', 'color', 'dddddd');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_subtitle_color', 'color', '666666');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_subtitle_table_color', 'color', '666666');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_subtitle_table_color_alternate', 'color', '666666');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_table_full_width', 'boolean', 'yes');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_table_full_width_location_home', 'boolean', 'yes');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_table_row_image_height', 'integer', '60');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_table_row_image_width', 'integer', '60');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_text_color', 'color', '333333');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_title_booking_tabs_color', 'color', 'ffffff');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_title_color', 'color', '333333');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_title_header_bg_color_location_home', 'color', 'ec6f1f');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_title_header_color', 'color', 'ffffff');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_title_header_color_location_home', 'color', 'ffffff');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_title_main_header_color_location_home', 'color', '333333');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_title_table_color', 'color', '333333');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_title_table_color_alternate', 'color', '333333');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_voucher_list_image_border_color', 'color', 'dddddd');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_vouchers_view_title', 'string', 'Vouchers');
INSERT INTO app_settings(key, type, content) VALUES ('dashboard_indicator_bg_color', 'color', '00000000');
INSERT INTO app_settings(key, type, content) VALUES ('dashboard_indicator_fill_color', 'color', 'ec6f1f');
INSERT INTO app_settings(key, type, content) VALUES ('dashboard_indicator_page_color', 'color', 'cccccc');
INSERT INTO app_settings(key, type, content) VALUES ('dashboard_indicator_stroke_color', 'color', '999999');
INSERT INTO app_settings(key, type, content) VALUES ('dashboard_pager_view_bg_color', 'color', 'f2f2f2');
INSERT INTO app_settings(key, type, content) VALUES ('have_partners', 'boolean', 'no');
INSERT INTO app_settings(key, type, content) VALUES ('inforyou_login_bottom_message_text_color', 'color', '666666');
INSERT INTO app_settings(key, type, content) VALUES ('left_menu_bg_color', 'color', 'ffffff');
INSERT INTO app_settings(key, type, content) VALUES ('linked_textview_text_pressed_state_color', 'color', 'c25a17');
INSERT INTO app_settings(key, type, content) VALUES ('photo_indicator_bg_color', 'color', '00000000');
INSERT INTO app_settings(key, type, content) VALUES ('photo_indicator_fill_color', 'color', 'ec6f1f');
INSERT INTO app_settings(key, type, content) VALUES ('photo_indicator_page_color', 'color', 'cccccc');
INSERT INTO app_settings(key, type, content) VALUES ('photo_indicator_stroke_color', 'color', '999999');
INSERT INTO app_settings(key, type, content) VALUES ('purchaged_item_rounded_image_size', 'integer', '80');

-- 2.3 read inside a catch (feature breaks if absent)
INSERT INTO app_settings(key, type, content) VALUES ('app_detail_border_color_dynamic_container', 'color', 'dddddd');
INSERT INTO app_settings(key, type, content) VALUES ('app_event_tabs_color', 'color', 'ec6f1f');
INSERT INTO app_settings(key, type, content) VALUES ('app_navbar_height', 'integer', '44');
INSERT INTO app_settings(key, type, content) VALUES ('app_registration_page_styles', 'string', '{"headline_text_color":"333333","headline_text_size":"18","headline_text_is_uppercase":"no","text_color":"333333","text_size":"16","hint_text_color":"999999","focus_bg_stroke_color":"ec6f1f","error_bg_stroke_color":"cc0000","error_message_bg_color":"fdecea","error_message_bg_stroke_color":"cc0000","error_message_bg_stroke_width":"1","error_message_bg_corner_radius":"6","error_message_text_color":"cc0000","error_message_text_size":"14","submit_button_text_color":"ffffff","submit_button_text_size":"16","submit_button_text_is_uppercase":"yes","terms_text_color":"666666","terms_text_size":"14","terms_text_is_uppercase":"no"}');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_booking_button_border_radius', 'integer', '6');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_location_home_border_radius', 'integer', '6');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_header_color', 'color', 'ec6f1f');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_news_view_title', 'string', 'News');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_services_view_title', 'string', 'Services');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_videogallery_view_title', 'string', 'Videos');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_voucher_detail_code_title_font_color', 'color', '666666');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_voucher_detail_facebook_twitter_label_font_color', 'color', '666666');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_voucher_detail_facebook_twitter_label_font_size', 'string', '14');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_voucher_detail_image_product_border_color', 'color', 'dddddd');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_voucher_detail_price_font_color', 'color', 'ec6f1f');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_voucher_detail_price_font_size', 'string', '16');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_voucher_detail_product_box_color', 'color', 'ffffff');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_voucher_detail_share_container_color', 'color', 'f5f5f5');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_voucher_detail_title_font_color', 'color', '333333');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_voucher_detail_title_font_size', 'string', '18');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_voucher_detail_title_share_font_color', 'color', '333333');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_voucher_detail_top_bg_color', 'color', 'ec6f1f');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_voucher_detail_value_code_title_font_color', 'color', '333333');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_voucher_detail_value_code_title_font_size', 'string', '20');
INSERT INTO app_settings(key, type, content) VALUES ('category_see_all_row_icon_char', 'string', 'f0ca');
INSERT INTO app_settings(key, type, content) VALUES ('category_see_all_row_icon_color', 'color', 'ec6f1f');
INSERT INTO app_settings(key, type, content) VALUES ('poi_zoom_button_boarder_color', 'color', 'cccccc');
INSERT INTO app_settings(key, type, content) VALUES ('poi_zoom_button_default_color', 'color', 'ffffff');
INSERT INTO app_settings(key, type, content) VALUES ('poi_zoom_button_pressed_color', 'color', 'e7e7e7');
-- the detail screens' link buttons (ClickableLayout, StyleJSONParser.getButtonStyleMap)
INSERT INTO app_settings(key, type, content) VALUES ('customButton_default_style', 'string', '{"bgcolor":["ffffff","f5f5f5"],"selected_bgcolor":["eeeeee","dddddd"],"font":{"color":"ec6f1f","size":"16"},"border":{"color":"dddddd","width":"1","radius":"6"},"icon":{"char":"f0c1","font":{"color":"ffffff","size":"16"},"bgcolor":["ec6f1f","d85f12"],"border":{"color":"ec6f1f","width":"1","radius":"4"}}}');
INSERT INTO app_settings(key, type, content) VALUES ('popup_list_view_style_key', 'string', '{"sorounding_color":"a2000000","bg_color":"ffffff","corner_radius":"8","header_bg_color":"ec6f1f","headline_color":"ffffff","headline_size":"18","footer_bg_color":"f5f5f5"}');

-- images (img: passed unchecked to BitmapLoader / MemCacheableImageView) setting|png

-- image settings: text rows
INSERT INTO app_settings(key, type, content) VALUES ('app_std_splash_bg', 'string', 'app_std_splash_bg_img');
INSERT INTO app_settings(key, type, content) VALUES ('main_bg', 'string', 'main_bg_img');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_table_header_image_bg', 'string', 'app_std_table_header_image_bg_img');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_navbar_image_bg', 'string', 'app_std_navbar_image_bg_img');
INSERT INTO app_settings(key, type, content) VALUES ('app_logo', 'string', 'app_logo_img');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_app_icon', 'string', 'app_std_app_icon_img');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_credits_icon', 'string', 'app_std_credits_icon_img');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_credits_partner_icon', 'string', 'app_std_credits_partner_icon_img');
INSERT INTO app_settings(key, type, content) VALUES ('app_add_calendar_svc_ico', 'string', 'app_add_calendar_svc_ico_img');
INSERT INTO app_settings(key, type, content) VALUES ('app_arrow_svc_ico', 'string', 'app_arrow_svc_ico_img');
-- rows alternate between the two disclosure icons (CustomArrayAdapter), so both are set
INSERT INTO app_settings(key, type, content) VALUES ('app_arrow_svc_ico_alternate', 'string', 'app_arrow_svc_ico_img');
INSERT INTO app_settings(key, type, content) VALUES ('app_calendar_svc_ico', 'string', 'app_calendar_svc_ico_img');
INSERT INTO app_settings(key, type, content) VALUES ('app_category_svc_ico', 'string', 'app_category_svc_ico_img');
INSERT INTO app_settings(key, type, content) VALUES ('app_favorites_svc_ico', 'string', 'app_favorites_svc_ico_img');
INSERT INTO app_settings(key, type, content) VALUES ('app_location_svc_ico', 'string', 'app_location_svc_ico_img');
INSERT INTO app_settings(key, type, content) VALUES ('app_marker_svc_ico', 'string', 'app_marker_svc_ico_img');
INSERT INTO app_settings(key, type, content) VALUES ('app_price_svc_ico', 'string', 'app_price_svc_ico_img');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_booking_internal_call_ico', 'string', 'app_std_booking_internal_call_ico_img');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_booking_internal_date_ico', 'string', 'app_std_booking_internal_date_ico_img');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_booking_internal_email_ico', 'string', 'app_std_booking_internal_email_ico_img');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_booking_internal_header_ico', 'string', 'app_std_booking_internal_header_ico_img');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_booking_internal_hour_ico', 'string', 'app_std_booking_internal_hour_ico_img');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_booking_internal_sala_ico', 'string', 'app_std_booking_internal_sala_ico_img');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_booking_internal_sms_ico', 'string', 'app_std_booking_internal_sms_ico_img');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_booking_internal_staff_ico', 'string', 'app_std_booking_internal_staff_ico_img');

-- image rows (paths relative to the repository root)
INSERT INTO app_settings(key, type, content) VALUES ('app_std_splash_bg_img', 'image', readfile('src/main/db/images/splash.png'));
INSERT INTO app_settings(key, type, content) VALUES ('main_bg_img', 'image', readfile('src/main/db/images/background.png'));
INSERT INTO app_settings(key, type, content) VALUES ('app_std_table_header_image_bg_img', 'image', readfile('src/main/db/images/navbar.png'));
INSERT INTO app_settings(key, type, content) VALUES ('app_std_navbar_image_bg_img', 'image', readfile('src/main/db/images/navbar.png'));
INSERT INTO app_settings(key, type, content) VALUES ('app_logo_img', 'image', readfile('src/main/db/images/logo.png'));
INSERT INTO app_settings(key, type, content) VALUES ('app_std_app_icon_img', 'image', readfile('src/main/db/images/logo.png'));
INSERT INTO app_settings(key, type, content) VALUES ('app_std_credits_icon_img', 'image', readfile('src/main/db/images/logo.png'));
INSERT INTO app_settings(key, type, content) VALUES ('app_std_credits_partner_icon_img', 'image', readfile('src/main/db/images/logo.png'));
INSERT INTO app_settings(key, type, content) VALUES ('app_add_calendar_svc_ico_img', 'image', readfile('src/main/db/images/icon.png'));
INSERT INTO app_settings(key, type, content) VALUES ('app_arrow_svc_ico_img', 'image', readfile('src/main/db/images/icon.png'));
INSERT INTO app_settings(key, type, content) VALUES ('app_calendar_svc_ico_img', 'image', readfile('src/main/db/images/icon.png'));
INSERT INTO app_settings(key, type, content) VALUES ('app_category_svc_ico_img', 'image', readfile('src/main/db/images/icon.png'));
INSERT INTO app_settings(key, type, content) VALUES ('app_favorites_svc_ico_img', 'image', readfile('src/main/db/images/icon.png'));
INSERT INTO app_settings(key, type, content) VALUES ('app_location_svc_ico_img', 'image', readfile('src/main/db/images/icon.png'));
INSERT INTO app_settings(key, type, content) VALUES ('app_marker_svc_ico_img', 'image', readfile('src/main/db/images/icon.png'));
INSERT INTO app_settings(key, type, content) VALUES ('app_price_svc_ico_img', 'image', readfile('src/main/db/images/icon.png'));
INSERT INTO app_settings(key, type, content) VALUES ('app_std_booking_internal_call_ico_img', 'image', readfile('src/main/db/images/icon.png'));
INSERT INTO app_settings(key, type, content) VALUES ('app_std_booking_internal_date_ico_img', 'image', readfile('src/main/db/images/icon.png'));
INSERT INTO app_settings(key, type, content) VALUES ('app_std_booking_internal_email_ico_img', 'image', readfile('src/main/db/images/icon.png'));
INSERT INTO app_settings(key, type, content) VALUES ('app_std_booking_internal_header_ico_img', 'image', readfile('src/main/db/images/icon.png'));
INSERT INTO app_settings(key, type, content) VALUES ('app_std_booking_internal_hour_ico_img', 'image', readfile('src/main/db/images/icon.png'));
INSERT INTO app_settings(key, type, content) VALUES ('app_std_booking_internal_sala_ico_img', 'image', readfile('src/main/db/images/icon.png'));
INSERT INTO app_settings(key, type, content) VALUES ('app_std_booking_internal_sms_ico_img', 'image', readfile('src/main/db/images/icon.png'));
INSERT INTO app_settings(key, type, content) VALUES ('app_std_booking_internal_staff_ico_img', 'image', readfile('src/main/db/images/icon.png'));
