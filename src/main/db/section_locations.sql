-- The locations sections: controller rows, their settings and content rows. Read by db.sql.
-- Group 'Places' (ordering 20-29): the club home, the locations list (with its map), the places of
-- interest on a map with a list drawer (new variant) and as list + map (old variant).

-- Club home (LocationsHomeActivity2): the chosen location, latest news and events, thumbnails of
-- every location. Until a location is chosen, the row with default_location = 1 is taken.
INSERT INTO app_controllers(android_controller, component, title_key, icon_key, ordering, mainCategory)
  VALUES ('LocationsHomeActivity2', 'locations_home', 'app_std_locations_home_view_title', 'app_std_locations_home_icon', 20, 'Places');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_locations_home_view_title', 'string', 'My club');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_locations_home_icon', 'string', 'app_std_locations_home_icon_img');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_locations_home_icon_img', 'image', readfile('src/main/db/images/section_club.png'));

-- Locations list (LocationsListActivity2 → LocationDetailActivity2; map button → LocationsOnMapActivity2).
-- has_distance = YES: the list asks with the position, shows distances and the map button.
INSERT INTO app_controllers(android_controller, component, title_key, icon_key, has_distance, ordering, mainCategory)
  VALUES ('LocationsListActivity2', 'locations', 'app_std_locations_view_title', 'app_std_locations_icon', 'YES', 21, 'Places');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_locations_view_title', 'string', 'Locations');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_locations_icon', 'string', 'app_std_locations_icon_img');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_locations_icon_img', 'image', readfile('src/main/db/images/section_locations.png'));

-- Places of interest: the map with the list in a bottom drawer (LocationsPOIsListActivityNew2) and
-- the list under a map (LocationsPOIsListActivity2); both open POIDetailActivity2.
INSERT INTO app_controllers(android_controller, component, title_key, icon_key, has_distance, ordering, mainCategory)
  VALUES ('LocationsPOIsListActivityNew2', 'locations', 'app_std_poi_map_view_title', 'app_std_poi_map_icon', 'YES', 22, 'Places');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_poi_map_view_title', 'string', 'Map');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_poi_map_icon', 'string', 'app_std_poi_map_icon_img');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_poi_map_icon_img', 'image', readfile('src/main/db/images/section_map.png'));
INSERT INTO app_controllers(android_controller, component, title_key, icon_key, has_distance, ordering, mainCategory)
  VALUES ('LocationsPOIsListActivity2', 'locations', 'app_std_poi_view_title', 'app_std_poi_icon', 'YES', 23, 'Places');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_poi_view_title', 'string', 'Places');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_poi_icon', 'string', 'app_std_poi_icon_img');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_poi_icon_img', 'image', readfile('src/main/db/images/section_places.png'));
-- The old POI list shows its own table header.
INSERT INTO app_settings(key, type, content) VALUES ('app_poi_has_header', 'string', 'yes');
-- The style of the navigation bar's back button (CustomNavButton); the old POI list's up/down
-- buttons (AwesomeTextView with a pressed background) read its border and corner too.
INSERT INTO app_settings(key, type, content) VALUES ('soft_back_button_style', 'string',
  '{"bg_color":"00000000","bg_color_onpressed":"33000000","border_color":"999999","border_width":"1","corner_radius":"4","icon_code":"&#xf053;","icon_color":"ffffff","icon_size":"22"}');

-- The location detail (a location with has_internal_links = '1') links to the courses, schedule,
-- events and products of that location when those sections are active but hidden (visible = NO).
INSERT INTO app_controllers(android_controller, component, title_key, icon_key, visible, ordering, mainCategory) VALUES
  ('CoursesListActivity2', 'activities', 'app_std_courses_view_title', 'app_std_courses_icon', 'NO', 24, 'Places'),
  ('BookingDaySelectionActivity2', 'scheduler', 'app_std_scheduler_view_title', 'app_std_scheduler_icon', 'NO', 25, 'Places'),
  ('EventsViewPagerActivity2', 'events', 'app_std_events_view_title', 'app_std_events_icon', 'NO', 26, 'Places'),
  ('ProductsListActivity2', 'products', 'app_std_products_view_title', 'app_std_products_icon', 'NO', 27, 'Places');
-- Icons (icon-font codes) of those links.
INSERT INTO app_settings(key, type, content) VALUES ('courses', 'string', 'f19d');
INSERT INTO app_settings(key, type, content) VALUES ('schedule', 'string', 'f073');
INSERT INTO app_settings(key, type, content) VALUES ('spettacoli', 'string', 'f145');
INSERT INTO app_settings(key, type, content) VALUES ('prodotti', 'string', 'f07a');

-- The locations as last synced (the server has one more); loc_central is the default club.
INSERT INTO app_locations(uniqueid, name, address, city, zip, lat, lng, email1, email2, website, phone1, phone2, phone3,
    image, text, insertdate, lastupdate, default_location, category, has_internal_links, category_uniqid, parent_name, synchronized) VALUES
  ('loc_central', 'Central Club', '10 River Street', 'Springfield', 'SP1 1AA', 51.5072, -0.1276,
   'central@club.example', '', 'www.club.example/central', '+44 20 7946 0001', 'central.club', '+44 20 7946 0002',
   'blue.png', '<p>Our main club: pool, gym and a café by the river.</p>', '2024-05-20 08:00', 1716192000, 1,
   'Clubs', '1', 'cat_clubs', '', 'yes'),
  ('loc_north', 'North Club', '5 Park Road', 'Springfield North', 'SP4 2BB', 51.5560, -0.2796,
   '', '', '', '+44 20 7946 0100', '', '',
   'orange.png', '<p>Tennis courts and a climbing wall.</p>', '', 1715000000, 0,
   'Clubs', '0', 'cat_clubs', '', 'no');

-- The places of interest as last synced.
INSERT INTO app_points_of_interest(uniqueid, name, address, city, zip, lat, lng, email1, email2, website, phone1, phone2, phone3,
    image, icon, color, text, insertdate, lastupdate, category, category_uniqid, parent_name, location_id, synchronized) VALUES
  ('poi_museum', 'Town Museum', '3 Museum Lane', 'Springfield', 'SP1 3CC', 51.5194, -0.1270,
   'info@museum.example', '', 'www.museum.example', '+44 20 7946 0200', '', '',
   'green.png', 'f19c', '8e44ad', '<p>Local history from the Romans to today. Free entry on Sundays.</p>',
   '2024-05-19 10:00', 1716105600, 'Culture', 'cat_culture', '', '', 'yes'),
  ('poi_park', 'Riverside Park', 'Park Road', 'Springfield', '', 51.5010, -0.1190,
   '', '', '', '', '', '',
   'orange.png', 'f1bb', '2e8b57', '<p>Playgrounds, a lake and a café.</p>',
   '', 1715000000, 'Nature', 'cat_nature', '', '', 'no');
