-- Objects that Demo (com.garnonia.simplework.Demo) calls, Oracle syntax.
-- Each statement ends with a line holding "/".
create or replace procedure gn_proc(pv in out integer) is
begin
  pv := pv * 2;
end;
/
create or replace function gn_func(pv integer) return integer is
begin
  return pv * 2;
end;
/
