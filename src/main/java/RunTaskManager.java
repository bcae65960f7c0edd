/*
 * Exposes the task-management operations of TaskManager through a default-package class, each
 * method forwarding to the inherited one with the same arguments. Both constructors hand an ADO
 * connection string to the parent; the no-argument form reads it from a system property.
 */
import com.garnonia.qcrunner.webservice.TaskManager;

public class RunTaskManager extends TaskManager{

    /**
     * For Axis, which creates the service: the ADO connection string is the system property
     * RunTaskManager.adoString.
     */
    public RunTaskManager() {
        // System.getProperty returns null when the property is unset, so the parent then receives
        // a null connection string.
        super(System.getProperty("RunTaskManager.adoString"));
    }

    public RunTaskManager(String adoString) {
        super(adoString);
    }

    public void abortCurrentTasks(String host) {
        super.abortCurrentTasks(host);
    }

    public Integer getNewTask(String host) {
       return super.getNewTask(host);
    }

    public String getTaskStatus(Integer taskID) {
        return super.getTaskStatus(taskID);
    }

    public String[] loadExtConfigLines() {
        return super.loadExtConfigLines();
    }

    public String[] loadTaskByID(Integer taskID) {
        return super.loadTaskByID(taskID);
    }

    public void updateTask(Integer taskID, String status, String result, String runMessage, String startTime,
            String endTime, Integer passCount, Integer failCount, String driveMachine, String runHost, String updatedDate,
            String updatedUser) {
        // Arguments reach the parent in the order received; swapping two of the many String
        // arguments here would not be caught by the compiler.
        super.updateTask(taskID, status, result, runMessage, startTime, endTime, passCount, failCount, driveMachine, runHost, updatedDate,
                updatedUser);
    }

    public String getTestsetId(String domain, String project, String path) {
        return super.getTestsetId(domain, project, path);
    }
}
