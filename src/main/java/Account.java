/**
 * The user's account with the service, handed to the licence activation (UnlockTask).
 */
public final class Account {
}
