package torvozo.android.sdk;

public enum BCADAdSize {
	BCAD_SIZE_320x50,
	BCAD_SIZE_CUSTOM
}
