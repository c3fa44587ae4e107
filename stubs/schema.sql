
-- platform.PlatformServices (referential stand-in): the parameters and, for a calculated one, the
-- codes it is computed from, separated by ';'
CREATE TABLE IF NOT EXISTS parametres (
    codeparametre varchar PRIMARY KEY,
    codeparametrecalcule varchar
);

-- fr.aquasys.daeau.quality (quality states stand-in): the states of a qualitometer over periods
CREATE TABLE IF NOT EXISTS qualitometres_etats (
  codequalitometre double precision, codeetat double precision, etat varchar, datedebut timestamp, datefin timestamp,
  commentaire varchar);
-- fr.aquasys.daeau.campaign (campaign parameters stand-in): the parameters planned for a campaign
CREATE TABLE IF NOT EXISTS campagnes_parametres (codecampagne double precision, codeparametre varchar);
-- fr.aquasys.daeau.cms (CMS stand-in): CMS messages and the names of their documents
CREATE TABLE IF NOT EXISTS cms (
  id double precision PRIMARY KEY, titre varchar, soustitre varchar, idcategorie integer, commentaire text, auteur varchar,
  lien varchar, x double precision, y double precision, projection integer, statut integer, datecms timestamp,
  datedebut timestamp, datefin timestamp, datemaj timestamp, niveau integer, loginmaj varchar, nomdocument varchar,
  adresse varchar, lieu varchar, idcontact double precision, login varchar, villes varchar, notification integer,
  ordre integer);
CREATE TABLE IF NOT EXISTS cms_documents (idcms double precision, nom varchar);

-- Station data stand-in (fr.aquasys.daeau.quality / station / referentials)
-- qualitometers granted to a non-admin login
CREATE TABLE IF NOT EXISTS utilisateurs_stations (login varchar, codequalitometre double precision);
CREATE TABLE IF NOT EXISTS stations_contributeurs (idstation double precision, idcontributeur double precision, datedebut timestamp, datefin timestamp);
CREATE TABLE IF NOT EXISTS stations_reseaux (idstation double precision, idreseau varchar, datedebut timestamp, datefin timestamp);
CREATE TABLE IF NOT EXISTS stations_massesdeau (idstation double precision, codemassedeau varchar);
CREATE TABLE IF NOT EXISTS massesdeau (codemassedeau varchar PRIMARY KEY, nom varchar);
-- links between stations; typestation / typestationliee are fr.aquasys.utils.StationTypeUtil codes
CREATE TABLE IF NOT EXISTS stations_liens (codestation varchar, typestation integer, idstationliee double precision, typestationliee integer);
