-- Invented transit network for the app's prebuilt database (assets/strasbourg_cts.db).
-- Same stops, lines and stop codes as the stand-in server's data (stubs/standin/*.csv).
-- Stop codes: <station><platform>, platform A = direction 0, B = direction 1, a few metres north of A (+0.00006 lat);
-- CAST(stop_code AS decimal) gives the station. Stop 999 (_id 999) is the depot at the end of bus 10, which the app treats
-- as unknown.
-- Build: python3 -c "import sqlite3; db = sqlite3.connect('strasbourg_cts.db'); db.executescript(open('strasbourg_cts.sql', encoding='utf-8').read()); db.commit()"

PRAGMA user_version = 1;
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE routes (_id INTEGER PRIMARY KEY, route_id TEXT, route_short_name TEXT, route_long_name TEXT, route_desc TEXT, route_type INTEGER, route_color TEXT, route_text_color TEXT, route_order INTEGER);
CREATE TABLE tripsums (_id INTEGER PRIMARY KEY, route_id INTEGER REFERENCES routes(_id), trip_headsign TEXT, firsts_stop_names TEXT);
CREATE TABLE stops (_id INTEGER PRIMARY KEY, stop_id TEXT, stop_code TEXT, stop_name TEXT, stop_lat REAL, stop_lon REAL, stop_url TEXT);
CREATE TABLE lk_tripsums_stops (tripsum_id INTEGER REFERENCES tripsums(_id), stop_id INTEGER REFERENCES stops(_id), stop_sequence INTEGER);
CREATE INDEX lk_tripsums_stops_tripsum ON lk_tripsums_stops (tripsum_id);
CREATE INDEX lk_tripsums_stops_stop ON lk_tripsums_stops (stop_id);

-- _id, route_id, route_short_name, route_long_name, route_desc, route_type (0 tram, 3 bus), route_color, route_text_color, route_order
INSERT INTO routes VALUES (1, 'R-A', 'A', 'Les Tilleuls - Campus Sud', 'Tram', 0, 'E3001B', 'FFFFFF', 1);
INSERT INTO routes VALUES (2, 'R-B', 'B', 'Stade Nord - Neudorf Centre', 'Tram', 0, '0099D8', 'FFFFFF', 2);
INSERT INTO routes VALUES (3, 'R-C', 'C', 'Gare Centrale - Port du Rhin', 'Tram', 0, 'F39200', 'FFFFFF', 3);
INSERT INTO routes VALUES (4, 'R-D', 'D', 'Les Prés - Parlement', 'Tram', 0, '00963F', 'FFFFFF', 4);
INSERT INTO routes VALUES (5, 'R-E', 'E', 'Parlement - Campus Sud', 'Tram', 0, '9A8CC4', 'FFFFFF', 5);
INSERT INTO routes VALUES (6, 'R-F', 'F', 'Cité Jardin - Université', 'Tram', 0, '95C11F', '000000', 6);
INSERT INTO routes VALUES (7, 'R-10', '10', 'Gare Centrale - Stade Nord', 'Bus', 3, '6E6E6E', 'FFFFFF', 7);
INSERT INTO routes VALUES (8, 'R-15', '15', 'Les Prés - Port du Rhin', 'Bus', 3, 'B5007A', 'FFFFFF', 8);

-- _id, stop_id, stop_code, stop_name, stop_lat, stop_lon, stop_url
INSERT INTO stops VALUES (1, 'SP-101A', '101A', 'Gare Centrale', 48.5849, 7.7347, NULL);
INSERT INTO stops VALUES (2, 'SP-101B', '101B', 'Gare Centrale', 48.58496, 7.7347, NULL);
INSERT INTO stops VALUES (3, 'SP-102A', '102A', 'Place du Marché', 48.5832, 7.7463, NULL);
INSERT INTO stops VALUES (4, 'SP-102B', '102B', 'Place du Marché', 48.58326, 7.7463, NULL);
INSERT INTO stops VALUES (5, 'SP-103A', '103A', 'Pont Neuf', 48.5806, 7.7532, NULL);
INSERT INTO stops VALUES (6, 'SP-103B', '103B', 'Pont Neuf', 48.58066, 7.7532, NULL);
INSERT INTO stops VALUES (7, 'SP-104A', '104A', 'Université', 48.5792, 7.7652, NULL);
INSERT INTO stops VALUES (8, 'SP-104B', '104B', 'Université', 48.57926, 7.7652, NULL);
INSERT INTO stops VALUES (9, 'SP-105A', '105A', 'Hôpital Civil', 48.5768, 7.7418, NULL);
INSERT INTO stops VALUES (10, 'SP-105B', '105B', 'Hôpital Civil', 48.57686, 7.7418, NULL);
INSERT INTO stops VALUES (11, 'SP-106A', '106A', 'Place des Arts', 48.5878, 7.7561, NULL);
INSERT INTO stops VALUES (12, 'SP-106B', '106B', 'Place des Arts', 48.58786, 7.7561, NULL);
INSERT INTO stops VALUES (13, 'SP-107A', '107A', 'Les Tilleuls', 48.5962, 7.7043, NULL);
INSERT INTO stops VALUES (14, 'SP-107B', '107B', 'Les Tilleuls', 48.59626, 7.7043, NULL);
INSERT INTO stops VALUES (15, 'SP-108A', '108A', 'Cité Jardin', 48.5903, 7.7196, NULL);
INSERT INTO stops VALUES (16, 'SP-108B', '108B', 'Cité Jardin', 48.59036, 7.7196, NULL);
INSERT INTO stops VALUES (17, 'SP-109A', '109A', 'Stade Nord', 48.6142, 7.7497, NULL);
INSERT INTO stops VALUES (18, 'SP-109B', '109B', 'Stade Nord', 48.61426, 7.7497, NULL);
INSERT INTO stops VALUES (19, 'SP-110A', '110A', 'Parlement', 48.6003, 7.7712, NULL);
INSERT INTO stops VALUES (20, 'SP-110B', '110B', 'Parlement', 48.60036, 7.7712, NULL);
INSERT INTO stops VALUES (21, 'SP-111A', '111A', 'Port du Rhin', 48.5719, 7.7951, NULL);
INSERT INTO stops VALUES (22, 'SP-111B', '111B', 'Port du Rhin', 48.57196, 7.7951, NULL);
INSERT INTO stops VALUES (23, 'SP-112A', '112A', 'Neudorf Centre', 48.5678, 7.7603, NULL);
INSERT INTO stops VALUES (24, 'SP-112B', '112B', 'Neudorf Centre', 48.56786, 7.7603, NULL);
INSERT INTO stops VALUES (25, 'SP-113A', '113A', 'Campus Sud', 48.5552, 7.7448, NULL);
INSERT INTO stops VALUES (26, 'SP-113B', '113B', 'Campus Sud', 48.55526, 7.7448, NULL);
INSERT INTO stops VALUES (27, 'SP-114A', '114A', 'Les Prés', 48.5598, 7.7003, NULL);
INSERT INTO stops VALUES (28, 'SP-114B', '114B', 'Les Prés', 48.55986, 7.7003, NULL);
INSERT INTO stops VALUES (999, 'SP-999', '999', 'Dépôt Nord', 48.6195, 7.7588, NULL);

-- _id, route_id (routes._id), trip_headsign, firsts_stop_names
INSERT INTO tripsums VALUES (1, 1, 'Campus Sud', 'Les Tilleuls');
INSERT INTO tripsums VALUES (2, 1, 'Les Tilleuls', 'Campus Sud');
INSERT INTO tripsums VALUES (3, 2, 'Neudorf Centre', 'Stade Nord');
INSERT INTO tripsums VALUES (4, 2, 'Stade Nord', 'Neudorf Centre');
INSERT INTO tripsums VALUES (5, 3, 'Port du Rhin', 'Gare Centrale');
INSERT INTO tripsums VALUES (6, 3, 'Gare Centrale', 'Port du Rhin');
INSERT INTO tripsums VALUES (7, 4, 'Parlement', 'Les Prés');
INSERT INTO tripsums VALUES (8, 4, 'Les Prés', 'Parlement');
INSERT INTO tripsums VALUES (9, 5, 'Campus Sud', 'Parlement');
INSERT INTO tripsums VALUES (10, 5, 'Parlement', 'Campus Sud');
INSERT INTO tripsums VALUES (11, 6, 'Université', 'Cité Jardin');
INSERT INTO tripsums VALUES (12, 6, 'Cité Jardin', 'Université');
INSERT INTO tripsums VALUES (13, 7, 'Dépôt Nord', 'Gare Centrale');
INSERT INTO tripsums VALUES (14, 7, 'Gare Centrale', 'Stade Nord');
INSERT INTO tripsums VALUES (15, 8, 'Port du Rhin', 'Les Prés');
INSERT INTO tripsums VALUES (16, 8, 'Les Prés', 'Port du Rhin');

-- tripsum_id, stop_id (stops._id), stop_sequence
INSERT INTO lk_tripsums_stops VALUES (1, 13, 1), (1, 15, 2), (1, 1, 3), (1, 3, 4), (1, 9, 5), (1, 25, 6);
INSERT INTO lk_tripsums_stops VALUES (2, 26, 1), (2, 10, 2), (2, 4, 3), (2, 2, 4), (2, 16, 5), (2, 14, 6);
INSERT INTO lk_tripsums_stops VALUES (3, 17, 1), (3, 11, 2), (3, 3, 3), (3, 5, 4), (3, 23, 5);
INSERT INTO lk_tripsums_stops VALUES (4, 24, 1), (4, 6, 2), (4, 4, 3), (4, 12, 4), (4, 18, 5);
INSERT INTO lk_tripsums_stops VALUES (5, 1, 1), (5, 3, 2), (5, 5, 3), (5, 7, 4), (5, 21, 5);
INSERT INTO lk_tripsums_stops VALUES (6, 22, 1), (6, 8, 2), (6, 6, 3), (6, 4, 4), (6, 2, 5);
INSERT INTO lk_tripsums_stops VALUES (7, 27, 1), (7, 9, 2), (7, 3, 3), (7, 11, 4), (7, 19, 5);
INSERT INTO lk_tripsums_stops VALUES (8, 20, 1), (8, 12, 2), (8, 4, 3), (8, 10, 4), (8, 28, 5);
INSERT INTO lk_tripsums_stops VALUES (9, 19, 1), (9, 11, 2), (9, 7, 3), (9, 23, 4), (9, 25, 5);
INSERT INTO lk_tripsums_stops VALUES (10, 26, 1), (10, 24, 2), (10, 8, 3), (10, 12, 4), (10, 20, 5);
INSERT INTO lk_tripsums_stops VALUES (11, 15, 1), (11, 1, 2), (11, 3, 3), (11, 5, 4), (11, 7, 5);
INSERT INTO lk_tripsums_stops VALUES (12, 8, 1), (12, 6, 2), (12, 4, 3), (12, 2, 4), (12, 16, 5);
INSERT INTO lk_tripsums_stops VALUES (13, 1, 1), (13, 11, 2), (13, 19, 3), (13, 17, 4), (13, 999, 5);
INSERT INTO lk_tripsums_stops VALUES (14, 18, 1), (14, 20, 2), (14, 12, 3), (14, 2, 4);
INSERT INTO lk_tripsums_stops VALUES (15, 27, 1), (15, 25, 2), (15, 23, 3), (15, 21, 4);
INSERT INTO lk_tripsums_stops VALUES (16, 22, 1), (16, 24, 2), (16, 26, 3), (16, 28, 4);
