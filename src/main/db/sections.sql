-- The sections: app_controllers rows (one tab, dashboard cell or menu row each, in `ordering`), the
-- settings their title_key / icon_key name, and the rows their offline paths read. Read by db.sql.

-- The category tree of the news (CategoriesListActivity2, component news).
INSERT INTO app_controllers(android_controller, component, title_key, icon_key, ordering, mainCategory)
  VALUES ('CategoriesListActivity2', 'news', 'app_std_categories_view_title', 'app_std_categories_icon', 1, 'Browse');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_categories_view_title', 'string', 'Topics');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_categories_icon', 'string', 'app_std_categories_icon_img');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_categories_icon_img', 'image', readfile('src/main/db/images/section_categories.png'));
INSERT INTO app_categories(uniqueid, name, icon, color, component, childrens, parent_id, break_category_tree, insertdate, synchronized) VALUES
  ('cat_community', 'Community', 'f0c0', '2161c4', 'news', '0', '0', '0', '', 'YES'),
  ('cat_sport', 'Sport', 'f091', '2e8b57', 'news', '1', '0', '0', '', 'YES'),
  ('cat_football', 'Football', 'f1e3', 'e67e22', 'news', '0', 'cat_sport', '0', '', 'YES');
