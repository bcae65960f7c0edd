-- Schema of RunTaskManager (com.garnonia.qcrunner.webservice.TaskManager), Oracle syntax.
-- Each statement ends with a line holding "/".
--
-- Task status words:
--   WAITING  queued for its run_host
--   RUNNING  handed to the run host by auto_test_pkg.get_task
--   ABORTED  left running when the run host called auto_test_pkg.abortCurrentTasks
-- Any other status (for example FINISHED) is written by the runner through updateTask.

-- The runner's extra settings, read as name=value lines.
create table if not exists qc_run_config(
  config_name varchar2(100),
  config_value varchar2(400)
)
/
create table if not exists qc_run_task(
  id number(10) primary key,
  status varchar2(20),
  result varchar2(20),
  run_message varchar2(4000),
  start_time date,
  end_time date,
  pass_count number(10),
  fail_count number(10),
  drive_machine varchar2(100),
  run_host varchar2(100),
  updated_date date,
  updated_user varchar2(100)
)
/
-- The Quality Center database (db_name) of each domain and project.
create table if not exists qc_projects(
  domain varchar2(100),
  project varchar2(100),
  db_name varchar2(100)
)
/
create or replace package auto_test_pkg as
  -- The id of the run host's next WAITING task (lowest id first) as text, marked RUNNING;
  -- '0' when no task waits.
  function get_task(p_host varchar2) return varchar2;
  -- Marks the run host's RUNNING tasks ABORTED.
  procedure abortCurrentTasks(p_host varchar2);
end;
/
create or replace package body auto_test_pkg as
  function get_task(p_host varchar2) return varchar2 is
    v_id number(10);
  begin
    select min(id) into v_id from qc_run_task where run_host = p_host and status = 'WAITING';
    if v_id is null then
      return '0';
    end if;
    update qc_run_task set status = 'RUNNING', start_time = sysdate where id = v_id;
    return v_id;
  end;

  procedure abortCurrentTasks(p_host varchar2) is
  begin
    update qc_run_task set status = 'ABORTED', end_time = sysdate
     where run_host = p_host and status = 'RUNNING';
  end;
end;
/
