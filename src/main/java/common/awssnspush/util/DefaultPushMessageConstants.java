package common.awssnspush.util;

/**
 * Shared by the default push message handling; it declares nothing of its own.
 */
public interface DefaultPushMessageConstants {
}
