package app.shape;

public interface Stylable {
}
