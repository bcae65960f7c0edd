-- Stand-in for Quality Center's custom_qc.get_testset_id, which lives in the Quality Center
-- database that cannot be had here: it looks the test set id up by db_name and path in the
-- stand-in table qc_testsets. Loaded by stubs/start-db.sh after the project's schema.
create table if not exists qc_testsets(
  db_name varchar2(100),
  path varchar2(400),
  id varchar2(30)
)
/
create or replace package custom_qc as
  function get_testset_id(p_db_name varchar2, p_path varchar2) return varchar2;
end;
/
create or replace package body custom_qc as
  function get_testset_id(p_db_name varchar2, p_path varchar2) return varchar2 as
    v_id varchar2(30);
  begin
    select max(id) into v_id from qc_testsets where db_name = p_db_name and path = p_path;
    return v_id;
  end;
end;
/
