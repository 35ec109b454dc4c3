-- The login sections: controller rows, their settings and content rows. Read by db.sql.
-- Group 'Me' (ordering 90-99): my account.

-- My account (AccountActivity): the stored login, log out, Facebook and InForYou boxes. Its log-out
-- goes back to the login screen when app_std_require_login_at_startup is yes.
INSERT INTO app_controllers(android_controller, component, title_key, icon_key, has_detail, ordering, mainCategory)
  VALUES ('AccountActivity', 'account', 'app_std_account_view_title', 'app_std_account_icon', 'NO', 90, 'Me');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_account_view_title', 'string', 'My account');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_account_icon', 'string', 'app_std_account_icon_img');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_account_icon_img', 'image', readfile('src/main/db/images/section_account.png'));
