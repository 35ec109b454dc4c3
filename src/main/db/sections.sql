-- The sections: app_controllers rows (one tab, dashboard cell or menu row each, in `ordering`), the
-- settings their title_key / icon_key name, and the rows their offline paths read. Read by db.sql.

-- The category tree of the news (CategoriesListActivity2, component news). A leaf opens the first
-- section of its component in `ordering` (DBHelperExtended), so the news list comes before the tree.
INSERT INTO app_controllers(android_controller, component, title_key, icon_key, ordering, mainCategory)
  VALUES ('CategoriesListActivity2', 'news', 'app_std_categories_view_title', 'app_std_categories_icon', 2, 'Browse');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_categories_view_title', 'string', 'Topics');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_categories_icon', 'string', 'app_std_categories_icon_img');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_categories_icon_img', 'image', readfile('src/main/db/images/section_categories.png'));
INSERT INTO app_categories(uniqueid, name, icon, color, component, childrens, parent_id, break_category_tree, insertdate, synchronized) VALUES
  ('cat_community', 'Community', 'f0c0', '2161c4', 'news', '0', '0', '0', '', 'YES'),
  ('cat_sport', 'Sport', 'f091', '2e8b57', 'news', '1', '0', '0', '', 'YES'),
  ('cat_football', 'Football', 'f1e3', 'e67e22', 'news', '0', 'cat_sport', '0', '', 'YES');

-- News (NewsListActivity2 and its detail). The rows are what the app last synced; the server has newer ones.
INSERT INTO app_controllers(android_controller, component, title_key, icon_key, ordering, mainCategory)
  VALUES ('NewsListActivity2', 'news', 'app_std_news_view_title', 'app_std_news_icon', 1, 'Browse');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_news_icon', 'string', 'app_std_news_icon_img');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_news_icon_img', 'image', readfile('src/main/db/images/section_news.png'));
INSERT INTO app_news(uniqueid, title, subtitle, date, category, address, city, district, lat, lng, text, image, url,
    insertdate, lastupdate, synchronized) VALUES
  ('news_open_day', 'Open day at the town hall', 'Guided tours all afternoon', '2024-05-18', 'Community',
   '1 Market Square', 'Springfield', 'Centre', 51.5033, -0.1196,
   '<p>The town hall opens its doors to everyone on Saturday. Guided tours start every hour from 1 pm.</p>',
   'blue.png', 'http://www.example.com/open-day', '2024-05-18 09:30', 1715990400, 'yes'),
  ('news_new_library', 'New library opens next month', 'Longer opening hours', '2024-04-30', 'Community',
   '22 High Street', 'Springfield', 'Centre', 51.5145, -0.0983,
   '<p>The new library will be open seven days a week, with a children''s corner and free Wi-Fi.</p>',
   'orange.png', '', '', 1714435200, 'no');
INSERT INTO app_relatedimages(uniqueid, image) VALUES ('news_open_day', 'green.png'), ('news_open_day', 'orange.png');
