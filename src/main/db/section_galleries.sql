-- The galleries sections: controller rows, their settings and content rows. Read by db.sql.
-- Group 'Media' (ordering 60-69): photo galleries and video galleries.

-- Photo galleries (PhotoGalleriesListActivity2 → PhotoGalleryGridActivity2 → PhotoGalleryViewPagerActivity2).
-- The rows are what the app last synced; a gallery's photos are fetched online only.
INSERT INTO app_controllers(android_controller, component, title_key, icon_key, ordering, mainCategory)
  VALUES ('PhotoGalleriesListActivity2', 'photogalleries', 'app_std_photogalleries_view_title', 'app_std_photogalleries_icon', 60, 'Media');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_photogalleries_view_title', 'string', 'Photos');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_photogalleries_icon', 'string', 'app_std_photogalleries_icon_img');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_photogalleries_icon_img', 'image', readfile('src/main/db/images/section_photos.png'));
INSERT INTO app_galleries(uniqueid, name, cover, imagescount, ordering, date, insertdate, synchronized) VALUES
  ('gal_harbour', 'Harbour Festival', 'blue.png', '3', '1', '2024-06-02', '', 'no');

-- Video galleries (VideoGalleriesListActivity2 → VideosListActivity2 → VideoDetailActivity2); the
-- header title of both lists is app_std_videogallery_view_title (settings.sql).
INSERT INTO app_controllers(android_controller, component, title_key, icon_key, ordering, mainCategory)
  VALUES ('VideoGalleriesListActivity2', 'videogalleries', 'app_std_videogallery_view_title', 'app_std_videogalleries_icon', 61, 'Media');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_videogalleries_icon', 'string', 'app_std_videogalleries_icon_img');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_videogalleries_icon_img', 'image', readfile('src/main/db/images/section_videos.png'));
INSERT INTO app_videogalleries(uniqueid, name, cover, videoscount, ordering, date, insertdate, synchronized) VALUES
  ('vg_matches', 'Match highlights', 'green.png', '2', '1', '2024-05-20', '', 'no');
INSERT INTO app_videosgallery(uniqueid, name, image, text, videourl, lastupdate, insertdate, synchronized) VALUES
  ('vid_cup_final', 'Cup final: the goals', 'green.png', '<p>All three goals of Sunday''s final.</p>',
   'http://video.example/watch/cup-final', 1716192000, '2024-05-21 08:00', 'yes');

-- The icon of the warning toasts (e.g. a video tapped offline: std_error_connection_message3_toast).
INSERT INTO app_settings(key, type, content) VALUES ('icon_warning_sign', 'string', 'f071');
