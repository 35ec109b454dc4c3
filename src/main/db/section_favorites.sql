-- The favorites sections: controller rows, their settings and content rows. Read by db.sql.
-- Group 'Me' (ordering 80-89): my favourites, the biography, the credits and a web page.

-- My favourites (FavoritesListsTabActivity2): one tab per section with favourites (app_favorites is user data).
INSERT INTO app_controllers(android_controller, component, title_key, icon_key, has_detail, ordering, mainCategory)
  VALUES ('FavoritesListsTabActivity2', 'favorites', 'app_std_favorites_view_title', 'app_std_favorites_icon', 'YES', 80, 'Me');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_favorites_view_title', 'string', 'Favourites');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_favorites_icon', 'string', 'app_std_favorites_icon_img');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_favorites_icon_img', 'image', readfile('src/main/db/images/section_favorites.png'));

-- Biography (BiographyActivity): the screen always shows the stored row; the server sends what
-- changed since its lastupdate (getbiography, old API). The row below is what the app last synced.
INSERT INTO app_controllers(android_controller, component, title_key, icon_key, has_detail, ordering, mainCategory)
  VALUES ('BiographyActivity', 'biography', 'app_std_biography_view_title', 'app_std_biography_icon', 'NO', 81, 'Me');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_biography_view_title', 'string', 'About us');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_biography_icon', 'string', 'app_std_biography_icon_img');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_biography_icon_img', 'image', readfile('src/main/db/images/section_biography.png'));
INSERT INTO app_biography(uniqueid, text, image, url, email, phone1, phone2, social_contact, lastupdate, insertdate, synchronized)
  VALUES ('bio_main', 'Fenronex began as a small club newsletter in 2010.', 'blue.png', 'http://www.example.com/about',
          'info@example.com', '+44 20 7946 0000', '', '', 1700000000, '2023-11-14 22:13', 'yes');

-- Credits (CreditsActivity): the maker's box (web, e-mail, call); partners off (have_partners=no).
INSERT INTO app_controllers(android_controller, component, title_key, icon_key, has_detail, ordering, mainCategory)
  VALUES ('CreditsActivity', 'credits', 'app_std_credits_view_title', 'app_std_credits_section_icon', 'NO', 82, 'Me');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_credits_view_title', 'string', 'Credits');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_credits_section_icon', 'string', 'app_std_credits_section_icon_img');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_credits_section_icon_img', 'image', readfile('src/main/db/images/section_credits.png'));
INSERT INTO app_settings(key, type, content) VALUES ('app_std_credit_url', 'string', 'http://www.example.com/studio');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_credits_email', 'string', 'studio@example.com');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_credits_phone', 'string', '+44 20 7946 0999');

-- A web page (ZenteTixWebViewActivity): the page at app_std_credits_page_url, served by the server stand-in.
INSERT INTO app_controllers(android_controller, component, title_key, icon_key, has_detail, ordering, mainCategory)
  VALUES ('ZenteTixWebViewActivity', 'web', 'app_std_web_view_title', 'app_std_web_icon', 'NO', 83, 'Me');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_web_view_title', 'string', 'Our story');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_web_icon', 'string', 'app_std_web_icon_img');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_web_icon_img', 'image', readfile('src/main/db/images/section_web.png'));
INSERT INTO app_settings(key, type, content) VALUES ('app_std_credits_page_url', 'string', 'http://api.builder-platform.example/pages/story.html');

-- Icons of the contact rows (ClickableLayout; Font Awesome codes).
INSERT INTO app_settings(key, type, content) VALUES ('icon_globe', 'string', 'f0ac');
INSERT INTO app_settings(key, type, content) VALUES ('icon_envelope', 'string', 'f0e0');
INSERT INTO app_settings(key, type, content) VALUES ('icon_phone_call_square', 'string', 'f098');
INSERT INTO app_settings(key, type, content) VALUES ('icon_skype', 'string', 'f17e');

-- Labels of the favourites tabs that no section of their own names (FavoritesListsTabActivity2).
INSERT INTO app_settings(key, type, content) VALUES ('app_std_library_view_title', 'string', 'Library');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_product_view_title', 'string', 'Products');
