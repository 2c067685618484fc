package torvozo.android.sdk;

public enum BCADAdType {
	BCAD_TYPE_IMAGE,
	BCAD_TYPE_TEXT
}
