-- Tables and columns the service's own SQL and row parsers read and write.
-- The analyses_<station code> tables are created by dao.AnormAnalysisDao itself.

-- Qualitometers (water-quality stations) and their sampling points
CREATE TABLE IF NOT EXISTS qualitometres (codequalitometre double precision PRIMARY KEY, codebss varchar, nom varchar, designation varchar, x double precision, y double precision, projection double precision, typestation integer, codebassinversant double precision, codecontact double precision, loginmaj varchar, datemaj timestamp);
CREATE TABLE IF NOT EXISTS qualitometres_points (codequalitometre double precision, codepoint double precision, nom varchar, support varchar, x double precision, y double precision, projection double precision, PRIMARY KEY (codequalitometre, codepoint));

-- Operations of a qualitometer (model.Operation / OperationSieau parsers, AnormOperationDao)
CREATE TABLE IF NOT EXISTS qualitometres_points_operations (
  codequalitometre double precision, codeoperation double precision, datedebut timestamp, heuredebut timestamp,
  datefin timestamp, heurefin timestamp, longeur double precision, largeurmoyenne double precision,
  interpretation varchar, qualification double precision, statut double precision, commentaires varchar,
  modeconservationprincipal double precision, modeconservationsecondaire double precision,
  superficiemouillee double precision, situationparticuliere double precision, codepoint double precision,
  codedeterminateur double precision, codeproducteur double precision, codepreleveur double precision,
  supportbiologique double precision, protocolebiologique double precision, vitesse varchar, ombrag double precision,
  continu varchar, commentaireresultat varchar, microprelevement varchar, saisonnalite double precision,
  localisation varchar, contactproducteur double precision, contactpreleveur double precision,
  contactdeterminateur double precision, methodeanalyse integer, accreditation varchar, bancarisationautorise varchar,
  codecampagne double precision, datemaj timestamp, loginmaj varchar, jobexecutionid integer,
  PRIMARY KEY (codequalitometre, codeoperation));

-- Tables cleared with an operation by AnormOperationDao.deleteOperation
CREATE TABLE IF NOT EXISTS qualitometres_operations_prelevements (codequalitometre double precision, codeoperation double precision);
CREATE TABLE IF NOT EXISTS qualitometres_operations_liste (codequalitometre double precision, codeoperation double precision, codetaxon varchar);
CREATE TABLE IF NOT EXISTS qualitometres_operations_rec (codequalitometre double precision, codeoperation double precision);
CREATE TABLE IF NOT EXISTS qualitometres_points_operations_env (codequalitometre double precision, codeoperation double precision, codeenv double precision, codeparametre varchar, valeur double precision, commentaire varchar);
CREATE TABLE IF NOT EXISTS qualitometres_points_operations_dispositifs (codequalitometre double precision, codeoperation double precision);
-- Indices of an operation (model.Indice parser)
CREATE TABLE IF NOT EXISTS qualitometres_operations_resultats (
  codequalitometre double precision, codeoperation double precision, indice double precision, codeparametre double precision,
  codeunite double precision, resultat double precision, codeaccreditation double precision, coderemarque double precision,
  codeagrement double precision, commentaire varchar);

-- Samples (model.Sample parser, AnormSampleDao), their finalities and specimens
CREATE TABLE IF NOT EXISTS prelevements (
  numprelevement double precision, codequalitometre double precision, datedebut timestamp, heuredebut timestamp,
  codeoperation double precision, commentaire varchar, interpretationlabo varchar, codeproducteurprincipal integer,
  referenceproducteurprincipal varchar, codesupportprincipal varchar, niveaupiezoavantprelevement varchar,
  representativite integer, operateur varchar, profdebut double precision, proffin double precision,
  numlaboprincipal varchar, codelaboprincipal double precision, referencelaboprincipal varchar, codefractionprincipal varchar,
  PRIMARY KEY (codequalitometre, numprelevement));
CREATE TABLE IF NOT EXISTS prelevements_finalites (numprelevement double precision, codefinalite varchar, codequalitometre double precision);
CREATE TABLE IF NOT EXISTS prelevements_echantillons (
  numechantillon double precision, numprelevement double precision, datedebut timestamp, heuredebut timestamp,
  reference varchar, comment varchar, preservationmethod varchar, qualitometerid double precision);

-- Campaigns (domain.Campaign parser) and their stations
CREATE TABLE IF NOT EXISTS campagnes (
  codecampagne double precision PRIMARY KEY, typecampagne integer, typedemande varchar, datefinapplication text,
  codeintervenant varchar, loginmaj varchar);
CREATE TABLE IF NOT EXISTS campagnes_sites (codecampagne double precision, codesite double precision);

-- Users of the platform (campaign rights)
CREATE TABLE IF NOT EXISTS utilisateurs (login varchar PRIMARY KEY, isadmin varchar, codeintervenant double precision);

-- Integration jobs and their executions (operations keep the execution that imported them)
CREATE TABLE IF NOT EXISTS jobs (id integer PRIMARY KEY, nom varchar);
CREATE TABLE IF NOT EXISTS jobs_execution (id integer PRIMARY KEY, job_id integer, execution_timestamp timestamp);

-- Superposition lists (domain.Superposition parser)
CREATE TABLE IF NOT EXISTS qualitometres_superpositions (
  codeliste double precision PRIMARY KEY, typeliste double precision, titre varchar, datedebut timestamp, datefin timestamp,
  horizon double precision, regroupement double precision, parametre varchar, unite varchar, typeseuil double precision,
  typeaffichage double precision, categorieliste double precision, typedonnees double precision, seuil double precision,
  selection varchar, donneesupseuil varchar, statut varchar, qualification varchar, support varchar, phase double precision,
  protocole varchar, producteur double precision, loginmaj varchar, datemaj timestamp, codefiltre varchar,
  codelabo double precision, codequalitometre integer, typestation integer, codereseau varchar);

-- Thresholds (model.Threshold) and the parameter thresholds under them (model.ParameterThreshold, domain.ThresholdFormatConformity)
CREATE TABLE IF NOT EXISTS analyses_seuils_titres (
  code integer, champ varchar, libelle varchar, commentaire varchar, statut integer, datecreation timestamp,
  datemodification timestamp, auteur varchar, projet varchar, codereference varchar);
CREATE TABLE IF NOT EXISTS analyses_seuils (
  codeparametre varchar, codeunite varchar, seuil1 double precision, seuil2 double precision, seuil3 double precision,
  seuil4 double precision, typeseuil integer, typeliste varchar, typestation varchar, typefr double precision,
  codeelement varchar, saisonnalite double precision, codepiscicole integer, classecalcium integer, ph double precision);

-- Parameter selections (model.Selection) and their parameters (model.SelectionParameter)
CREATE TABLE IF NOT EXISTS analyses_parametres_selections_titre (code varchar PRIMARY KEY, nom varchar, typeliste double precision, codeparent varchar, defaut varchar);
CREATE TABLE IF NOT EXISTS analyses_parametres_selections (code varchar, num integer, codeparametre varchar, codeunite varchar, typeliste double precision, PRIMARY KEY (code, num));

-- Analysis controls (named by AnormAnalysisDao; rows read by the analysis-control stand-in)
CREATE TABLE IF NOT EXISTS analyses_controles (code varchar, message varchar);
