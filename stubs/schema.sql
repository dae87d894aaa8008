-- The stand-in PBX's database asterisk: the tables that the project's SQL names, and one a stand-in handler.
CREATE TABLE IF NOT EXISTS iptablesrule (id serial PRIMARY KEY, iptableschainid int, startportnumber int,
	endportnumber int, target text, clientip text, protocoltype text);
CREATE TABLE IF NOT EXISTS cdrsummary (id serial PRIMARY KEY, callid text, cdraccountid int, calledaccountid int,
	callbacknumber text, callbacknumberextern boolean, answered boolean, starttime bigint, linktime bigint,
	callresulttime bigint, duration int, deleted boolean DEFAULT false);
CREATE TABLE IF NOT EXISTS cdrdata (LIKE cdrsummary INCLUDING ALL, summarystep boolean);
CREATE TABLE IF NOT EXISTS account2parent (accountid int, parentid int);
CREATE TABLE IF NOT EXISTS account (id int PRIMARY KEY, login text, personid int);
CREATE TABLE IF NOT EXISTS groupusersetting (personid int, groupaccountid int, available boolean,
	PRIMARY KEY (personid, groupaccountid));
CREATE TABLE IF NOT EXISTS phonenumber (id int PRIMARY KEY, accountid int, number text);
CREATE TABLE IF NOT EXISTS redirectsetting (id serial PRIMARY KEY, phonenumberid int, type text, destination text,
	enabled boolean);
CREATE TABLE IF NOT EXISTS setupvalue (name text PRIMARY KEY, value text);
CREATE TABLE IF NOT EXISTS moduleinstance (id text PRIMARY KEY, disabled boolean);
