-- The vouchers sections: controller rows, their settings and content rows. Read by db.sql.
-- Group 'Me' (ordering 70-79): my vouchers (VouchersViewPagerActivity: valid / redeemed / expired
-- pages of VouchersListFragment) and the voucher with its QR code (VoucherDetailActivity).
INSERT INTO app_controllers(android_controller, component, title_key, icon_key, ordering, mainCategory)
  VALUES ('VouchersViewPagerActivity', 'vouchers', 'app_std_vouchers_view_title', 'app_std_vouchers_icon', 70, 'Me');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_vouchers_icon', 'string', 'app_std_vouchers_icon_img');
INSERT INTO app_settings(key, type, content) VALUES ('app_std_vouchers_icon_img', 'image', readfile('src/main/db/images/section_vouchers.png'));
-- The vouchers the app last synced (read offline). status '0' valid, '1' redeemed, '2' expired.
INSERT INTO app_user_vouchers(uniqueid, status, vcode, creation_date, redemption_date, expiration_date, title, image,
    value, currency, qty, product_uniqueid, name, insertdate, synchronized) VALUES
  ('v_1001', '0', 'FNX-7Q2K-1001', '2024-06-01', '', '2024-12-31', 'Harbour boat tour', 'blue.png',
   '24.00', 'EUR', '2', 'prod_boat_tour', 'Boat tour', '2024-06-01 10:00', 'yes'),
  ('v_1002', '1', 'FNX-3M8D-1002', '2024-03-10', '2024-03-16', '2024-09-10', 'Museum day pass', 'green.png',
   '12.50', 'EUR', '1', 'prod_museum', 'Museum pass', '2024-03-16 12:00', 'yes');
