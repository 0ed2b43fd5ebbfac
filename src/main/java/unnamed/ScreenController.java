package unnamed;

/** The type of the main screen's screenController field; the screen declares it and calls nothing on it. */
public class ScreenController {
}
