package hu.zennerel.client;

import hu.zennerel.menu.DoorTimerMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Editor for a door's auto-close delay and enabled flag. Controls stay inactive until the menu
 * reports ready.
 */
public final class DoorTimerScreen extends AbstractContainerScreen<DoorTimerMenu> {
	private EditBox seconds;
	private Button toggle;
	private Button save;
	private boolean enabled;
	private boolean initialized;

	public DoorTimerScreen(DoorTimerMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title);
		this.f_97726_ = 312;
		this.f_97727_ = 224;
		this.f_97731_ = -1000;
	}

	@Override
	protected void m_7856_() {
		super.m_7856_();
		initialized = false;
		toggle = m_142416_(new ConsoleButton(this.f_97735_ + 16, this.f_97736_ + 57, 280, 26, "Loading...", 0xFF43D9ED, button -> {
			enabled = !enabled;
			updateToggle();
		}));
		seconds = new EditBox(this.f_96547_, this.f_97735_ + 58, this.f_97736_ + 119, 188, 14, Component.m_237113_("Delay in seconds"));
		seconds.m_94182_(false);
		seconds.m_94202_(0xE5FAFF);
		seconds.m_94205_(0x62818F);
		seconds.m_94199_(4);
		// Only digits are accepted, so value() is never negative; an empty box parses as 0.
		seconds.m_94153_(value -> value.matches("[0-9]*"));
		m_142416_(seconds);
		m_142416_(new ConsoleButton(this.f_97735_ + 16, this.f_97736_ + 110, 28, 28, "-", 0xFF43D9ED, button -> adjust(-1)));
		m_142416_(new ConsoleButton(this.f_97735_ + 268, this.f_97736_ + 110, 28, 28, "+", 0xFF43D9ED, button -> adjust(1)));
		save = m_142416_(new ConsoleButton(this.f_97735_ + 16, this.f_97736_ + 190, 166, 24, "APPLY SETTINGS", 0xFF56EDBB, button -> save()));
		m_142416_(new ConsoleButton(this.f_97735_ + 190, this.f_97736_ + 190, 106, 24, "CANCEL", 0xFF91A5BE, button -> m_7379_()));
		// Every text change re-checks whether Apply may be pressed.
		seconds.m_94151_(value -> updateSave());
		// Both buttons start inactive until the first tick that sees the menu ready.
		toggle.f_93623_ = false;
		save.f_93623_ = false;
	}

	@Override
	protected void m_181908_() {
		super.m_181908_();
		// Fill the fields only once, so later ticks never overwrite the player's edits.
		if (!initialized && this.f_97732_.ready()) {
			enabled = this.f_97732_.enabled();
			seconds.m_94144_(Integer.toString(this.f_97732_.seconds()));
			toggle.f_93623_ = true;
			initialized = true;
			updateToggle();
			updateSave();
		}
	}

	/**
	 * Empty or overflowing text counts as 0, which is outside the valid 1 to 3600 range.
	 */
	private int value() {
		try {
			return Integer.parseInt(seconds.m_94155_());
		} catch (NumberFormatException ignored) {
			return 0;
		}
	}

	private void updateToggle() {
		toggle.m_93666_(Component.m_237113_("AUTO-CLOSE  /  " + (enabled ? "ENABLED" : "DISABLED")));
		((ConsoleButton) toggle).accent = enabled ? 0xFF56EDBB : 0xFFFFBA65;
	}

	private void updateSave() {
		if (save != null) {
			// Apply is usable only after initialization and for a delay of 1 to 3600 seconds.
			save.f_93623_ = initialized && value() >= 1 && value() <= 3600;
		}
	}

	private void adjust(int amount) {
		if (initialized) {
			// The stepped value is clamped to 1 to 3600: an empty box gives 1 with either button,
			// and 3600 plus 1 stays 3600.
			seconds.m_94144_(Integer.toString(Math.max(1, Math.min(3600, value() + amount))));
		}
	}

	private void save() {
		if (!save.f_93623_ || this.f_96541_ == null || this.f_96541_.f_91072_ == null) {
			return;
		}
		// The delay and toggle state are sent to the server as menu button ids.
		this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, 10);
		for (char digit : seconds.m_94155_().toCharArray()) {
			this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, 20 + digit - '0'); // append one digit
		}
		this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, enabled ? 11 : 12);
		this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, 7);
		// Apply stays off until the next text edit, so a repeated click does not resend the
		// sequence.
		save.f_93623_ = false;
	}

	@Override
	protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
		int x = this.f_97735_;
		int y = this.f_97736_;
		// Later fills cover earlier ones: offset shadow first, then border, then inner panel.
		plate(graphics, x + 3, y + 4, this.f_97726_, this.f_97727_, 10, 0x99000000);
		plate(graphics, x, y, this.f_97726_, this.f_97727_, 10, 0xFF256071);
		plate(graphics, x + 1, y + 1, this.f_97726_ - 2, this.f_97727_ - 2, 9, 0xFF09131F);
		plate(graphics, x + 5, y + 5, this.f_97726_ - 10, 38, 6, 0xFF142A3A);
		graphics.m_280509_(x + 16, y + 42, x + 296, y + 43, 0xFF23475A);
		graphics.m_280509_(x + 16, y + 42, x + 85, y + 43, 0xFF43D9ED);
		graphics.m_280509_(x + 16, y + 11, x + 19, y + 32, 0xFF43D9ED);
		plate(graphics, x + 50, y + 110, 212, 28, 3, 0xFF31576B);
		plate(graphics, x + 51, y + 111, 210, 26, 2, 0xFF050E18);
		// The underline turns red while the delay is out of range.
		graphics.m_280509_(x + 59, y + 135, x + 252, y + 136, validSeconds() ? 0xFF43D9ED : 0xFFFF857A);
		graphics.m_280509_(x + 16, y + 166, x + 296, y + 167, 0xFF23475A);
		int status = enabled ? 0xFF56EDBB : 0xFFFFBA65;
		graphics.m_280509_(x + 16, y + 176, x + 20, y + 180, initialized ? status : 0xFF62818F);

		// Small clock icon drawn from filled rectangles.
		graphics.m_280509_(x + 271, y + 12, x + 286, y + 13, 0xFF43D9ED);
		graphics.m_280509_(x + 271, y + 32, x + 286, y + 33, 0xFF43D9ED);
		graphics.m_280509_(x + 268, y + 15, x + 269, y + 30, 0xFF43D9ED);
		graphics.m_280509_(x + 288, y + 15, x + 289, y + 30, 0xFF43D9ED);
		graphics.m_280509_(x + 278, y + 17, x + 280, y + 24, 0xFF56EDBB);
		graphics.m_280509_(x + 278, y + 23, x + 285, y + 25, 0xFF56EDBB);
		graphics.m_280509_(x + 241, y + 22, x + 260, y + 23, 0xFF31576B);
		graphics.m_280509_(x + 248, y + 26, x + 260, y + 27, 0xFF31576B);
	}

	@Override
	protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
		graphics.m_280056_(this.f_96547_, "G3 / DOOR CONTROL", 26, 10, 0x78A9BC, false);
		graphics.m_280614_(this.f_96547_, this.f_96539_, 26, 25, 0xE5FAFF, false);
		graphics.m_280056_(this.f_96547_, "CLOSE DELAY", 16, 96, 0x91B7CB, false);
		graphics.m_280056_(this.f_96547_, "SECONDS", 254 - this.f_96547_.m_92895_("SECONDS"), 96, 0x62818F, false);
		graphics.m_280056_(this.f_96547_, validSeconds() ? "1 - 3600s  /  starts when fully open" : "Enter a delay between 1 and 3600 seconds", 16, 148,
				validSeconds() ? 0x78A9BC : 0xFF857A, false);
		// A group of more than one door takes precedence over the controller label.
		String context = this.f_97732_.groupSize() > 1
				? "Door group: " + this.f_97732_.groupSize() + " doors"
				: (this.f_97732_.throughController() ? "Linked Door Controller" : "This door");
		graphics.m_280056_(this.f_96547_, context, 26, 174, 0x91B7CB, false);
	}

	private boolean validSeconds() {
		return seconds != null && value() >= 1 && value() <= 3600;
	}

	/**
	 * Fills a rectangle with its corners cut diagonally. With cut 3 the top and bottom rows are
	 * inset by 3, 2 and 1 pixels. Height must be at least twice cut.
	 */
	private static void plate(GuiGraphics graphics, int x, int y, int width, int height, int cut, int color) {
		graphics.m_280509_(x, y + cut, x + width, y + height - cut, color);
		for (int row = 0; row < cut; row++) {
			int inset = cut - row;
			graphics.m_280509_(x + inset, y + row, x + width - inset, y + row + 1, color);
			graphics.m_280509_(x + inset, y + height - row - 1, x + width - inset, y + height - row, color);
		}
	}

	private final class ConsoleButton extends Button {
		private int accent;

		private ConsoleButton(int x, int y, int width, int height, String label, int accent, OnPress press) {
			super(x, y, width, height, Component.m_237113_(label), press, Button.f_252438_);
			this.accent = accent;
		}

		@Override
		protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
			// Hover only counts on active buttons, so inactive ones never highlight.
			boolean isHovered = this.f_93623_ && m_198029_();
			int border = !this.f_93623_ ? 0xFF2D4050 : (isHovered ? this.accent : 0xFF3B6479);
			plate(graphics, m_252754_(), m_252907_(), m_5711_(), m_93694_(), 4, border);
			plate(graphics, m_252754_() + 1, m_252907_() + 1, m_5711_() - 2, m_93694_() - 2, 3,
					isHovered ? 0xFF1D3C50 : 0xFF122333);
			graphics.m_280509_(m_252754_() + 6, m_252907_() + 5, m_252754_() + 8, m_252907_() + m_93694_() - 5,
					this.f_93623_ ? this.accent : 0xFF3A4C5A);
			graphics.m_280653_(DoorTimerScreen.this.f_96547_, m_6035_(), m_252754_() + m_5711_() / 2,
					m_252907_() + (m_93694_() - 8) / 2,
					this.f_93623_ ? (isHovered ? 0xFFFFFF : this.accent) : 0x617484);
		}
	}

	@Override
	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		this.m_280273_(graphics);
		super.m_88315_(graphics, mouseX, mouseY, partialTick);
		this.m_280072_(graphics, mouseX, mouseY);
	}
}
