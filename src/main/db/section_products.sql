-- The products sections: controller rows, their settings and content rows. Read by db.sql.

-- Products as a list and as a grid (app_products, detail ProductDetailActivityOld2), the e-commerce
-- products as a list and as a grid (app_products_ecommerce, detail EComProductDetailActivity2).
INSERT INTO app_controllers(android_controller, component, title_key, icon_key, ordering, mainCategory) VALUES
  ('ProductsListActivity2', 'products', 'app_std_products_view_title', 'app_std_products_icon', 30, 'Shop'),
  ('ProductsGridViewActivity2', 'products', 'app_std_products_grid_view_title', 'app_std_products_icon', 31, 'Shop'),
  ('EComProductsListActivity2', 'ecommerce_products', 'app_std_shop_view_title', 'app_std_shop_icon', 32, 'Shop'),
  ('EComProductsGridViewActivity2', 'ecommerce_products', 'app_std_shop_grid_view_title', 'app_std_shop_icon', 33, 'Shop');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_products_view_title', 'string', 'Products');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_products_grid_view_title', 'string', 'Product gallery');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_shop_view_title', 'string', 'Shop');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_shop_grid_view_title', 'string', 'Shop gallery');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_products_icon', 'string', 'app_std_products_icon_img');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_products_icon_img', 'image', readfile('src/main/db/images/section_products.png'));
INSERT INTO app_settings(key, type, content) VALUES ('app_std_shop_icon', 'string', 'app_std_shop_icon_img');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_shop_icon_img', 'image', readfile('src/main/db/images/section_shop.png'));
-- The colour of the list rows' label icons (CustomArrayAdapter.listLabelColors, indexed by row type
-- in ProductsArrayAdapter: without it no row is bound).
INSERT INTO app_settings(key, type, content) VALUES ('list_label_color', 'color', '666666');
INSERT INTO app_settings(key, type, content) VALUES ('list_label_alternate_color', 'color', '666666');

-- What the app last synced; the server has newer rows.
INSERT INTO app_products(uniqueid, title, subtitle, category, category_uniqid, parent_name, date, price, image,
    text, url, pay_url, insertdate, lastupdate, synchronized) VALUES
  ('prod_honey', 'Wildflower honey', 'From the hives on Hill Farm', 'Pantry', 'cat_pantry', '', '2024-05-10', '$6.50',
   'orange.png', '<p>Raw honey in a 340 g jar.</p>', 'http://www.example.com/honey', '', '2024-05-12 10:00', 1715335200, 'yes'),
  ('prod_bread', 'Sourdough loaf', 'Baked every morning', 'Bakery', 'cat_bakery', '', '2024-05-01', '$4.20',
   'blue.png', '<p>A slow-rise loaf with a dark crust.</p>', '', '', '', 1714557600, 'no');
INSERT INTO app_relatedimages(uniqueid, image) VALUES ('prod_honey', 'green.png'), ('prod_honey', 'grey.png');

INSERT INTO app_products_ecommerce(uniqueid, title, subtitle, category, category_uniqid, parent_name, date, price, image,
    text, url, pay_url, insertdate, lastupdate, synchronized) VALUES
  ('shop_mug', 'Travel mug', 'Keeps drinks hot for six hours', 'Gifts', 'cat_gifts', '', '2024-05-15', '$12.50',
   'green.png', '<p>Steel travel mug with the town crest.</p>', '',
   'http://api.builder-platform.example/pay/checkout?item=shop_mug', '2024-05-16 09:00', 1715763600, 'yes');
