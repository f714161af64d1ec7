package helper;

/**
 * Type of ScoreForGroupNewActivity's field dataHelper, which the activity declares but never
 * reads or assigns; no member of it is used.
 */
public class DataHelper {
}
