package unnamed;

/** One task board: the tasks one board offers, which the task scene lists three rows at a time. */
public final class TaskGroup {
   /** Every board; setScene(14) opens groups[taskGroupId - 1]. */
   public static TaskGroup[] groups;
   public short[] taskIds;
   /** Number of valid taskIds. */
   public int count;
}
