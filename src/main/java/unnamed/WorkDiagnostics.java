/*
 * Builds a text table for WorkManager diagnostics with one row per WorkSpec in the list, in list
 * order. For each spec it looks up the scheduler job id and reads the spec's unique names and
 * tags. Each lookup goes through AbstractClientBuilder.await against a different holder: the
 * database's systemId DAO, the work-spec holder and the tag holder. An empty list yields only the
 * header line.
 */
package unnamed;

import androidx.work.Logger;
import androidx.work.impl.model.WorkSpec;

import java.util.Iterator;
import java.util.List;

public abstract class WorkDiagnostics {
    public static final String TAG = Logger.tagWithPrefix("DiagnosticsWrkr");

    public static final String buildDiagnostics(WorkListHolder workListHolder, TagListHolder tagListHolder, WorkManagerDatabase workManagerDatabase, List list) {
        // The header's tab-separated columns match the order in which each row is appended below.
        StringBuilder sb = new StringBuilder("\n Id \t Class Name\t Job Id\t State\t Unique Name\t Tags\t");
        Iterator it = list.iterator();
        while (it.hasNext()) {
            WorkSpec workSpecRecord = (WorkSpec) it.next();
            WorkIdentity workIdentity = NodeFilter.toWorkIdentity(workSpecRecord);
            String id = workSpecRecord.id;
            // The job id is looked up by the spec's id and generation from toWorkIdentity. When no
            // record exists, jobId stays null and the row prints "null" in that column.
            WorkTagRecord workTagRecord = (WorkTagRecord) AbstractClientBuilder.await(workManagerDatabase.systemIdDao, true, false, new SystemIdQuery(workIdentity.workSpecId, workIdentity.generation, 0));
            Integer jobId = workTagRecord != null ? Integer.valueOf(workTagRecord.jobId) : null;
            // Unique names and tags are lists joined with commas into one column each, and an
            // empty list gives an empty column.
            String uniqueNames = JoinHelper.joinToString((List) AbstractClientBuilder.await(workListHolder.workSpecs, true, false, new WorkQueryLambda(id, 7)), ",", null, null, null, 62);
            String tags = JoinHelper.joinToString((List) AbstractClientBuilder.await(tagListHolder.tags, true, false, new WorkQueryLambda(id, 19)), ",", null, null, null, 62);
            // Each row starts with a newline and the id, then tab-plus-space separated values. For
            // example: "\n" + id + "\t MyWorker\t 5\t ENQUEUED\t sync\t tagA,tagB\t".
            sb.append(WidgetUtils.concatToBuilder("\n", id, "\t ") + workSpecRecord.workerClassName + "\t " + jobId + "\t " + workSpecRecord.state.name() + "\t " + uniqueNames + "\t " + tags + '\t');
        }
        return sb.toString();
    }
}
