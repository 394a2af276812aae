package MeltaNix.Imaging.Artifacts;

// Kind of a found artifact: its ordinal is the first byte of each serialized match
public enum ArtifactType {
    Regex,
    Keyword,
    BIP39
}
