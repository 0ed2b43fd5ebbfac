package unnamed;

// Applies its step to a text with a numeric key; transform(text, -key) undoes transform(text, key).
public class Transformer {
    private TransformStep step;

    public void setStep(TransformStep step) {
        this.step = step;
    }

    public String transform(String text, int key) {
        return step.apply(text, key);
    }
}
