package api;

/**
 * Common type of the server answers (LocateResponse carries errcode and data).
 */
public interface ApiResponse {
}
