package calsavan.sdk.login;

public interface ExitGameListener {
    abstract void exit(Object obj);
}
