-- Stand-in for the Oracle built-ins that the project calls, for MariaDB in sql_mode ORACLE
-- (see stubs/java/oracle/jdbc/OracleDriver.java). Each statement ends with a line holding "/".
-- Loaded by stubs/start-db.sh into the stand-in's database; dbms_utility goes to MariaDB's sys.

-- DBSession.setModule, setAction, setClientInfo and traceOracle: the values are kept in the
-- session variables @module_name, @action_name and @client_info.
create or replace package dbms_application_info as
  procedure set_module(module_name varchar2, action_name varchar2);
  procedure set_action(action_name varchar2);
  procedure set_client_info(client_info varchar2);
end;
/
create or replace package body dbms_application_info as
  procedure set_module(module_name varchar2, action_name varchar2) as
  begin
    set @module_name = module_name;
    set @action_name = action_name;
  end;
  procedure set_action(action_name varchar2) as
  begin
    set @action_name = action_name;
  end;
  procedure set_client_info(client_info varchar2) as
  begin
    set @client_info = client_info;
  end;
end;
/
-- An application error: errno -num (20000..20999) and the message "ORA-<-num>: msg", as
-- SimpleException.check reads it.
create or replace procedure raise_application_error(num integer, msg varchar2) as
  err_code integer := -num;
  err_text varchar2(2048) := 'ORA-' || -num || ': ' || msg;
begin
  signal sqlstate 'HY000' set mysql_errno = err_code, message_text = err_text;
end;
/
-- The server's version text, for Demo.
create or replace package sys.dbms_utility as
  procedure db_version(version out varchar2, compatibility out varchar2);
end;
/
create or replace package body sys.dbms_utility as
  procedure db_version(version out varchar2, compatibility out varchar2) as
  begin
    version := version();
    compatibility := version();
  end;
end;
/
