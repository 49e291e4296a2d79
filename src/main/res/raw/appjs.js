// The reader page's script: reports taps to the app through window.nativeEventHandler.onEvent
// ("click", element JSON) and lets the app swap a media source for a local copy (changeMediaSrc),
// set the text size and background (setTextSize, setBackground) and follow the transcript
// (highlightTextWithTime: transcript lines carry their start in seconds as data-time="12.5").
(function () {
  function send(element) {
    if (window.nativeEventHandler) {
      window.nativeEventHandler.onEvent('click', JSON.stringify(element));
    }
  }

  function imageSrc(img) {
    return img.getAttribute('data-src') || img.getAttribute('src') || '';
  }

  function caption(img) {
    var figure = img.closest('figure');
    var figcaption = figure ? figure.querySelector('figcaption') : null;
    return figcaption ? figcaption.textContent.trim() : (img.getAttribute('alt') || '');
  }

  document.addEventListener('click', function (event) {
    var target = event.target;
    var related = target.closest('[data-related]');
    if (related) {
      event.preventDefault();
      send({ tag: 'RELATED', src: related.getAttribute('data-related') });
      return;
    }
    if (target.tagName === 'IMG') {
      var slideshow = target.closest('.feature-slideshow');
      event.preventDefault();
      if (slideshow) {
        var images = [];
        var captions = [];
        slideshow.querySelectorAll('img').forEach(function (img) {
          images.push(imageSrc(img));
          captions.push(caption(img));
        });
        send({ tag: 'SLIDESHOW', images: images, captions: captions });
      } else {
        send({ tag: 'IMG', src: imageSrc(target), caption: caption(target) });
      }
      return;
    }
    var link = target.closest('a[href]');
    if (link) {
      event.preventDefault();
      send({ tag: 'A', href: link.href });
      return;
    }
    // Any other tap: the app shows or hides its bars.
    send({ tag: target.tagName });
  }, true);

  window.changeMediaSrc = function (type, src, localUrl) {
    document.querySelectorAll(type).forEach(function (media) {
      if (media.getAttribute('src') !== src) return;
      var time = media.currentTime;
      var playing = !media.paused;
      media.setAttribute('src', localUrl);
      media.load();
      media.currentTime = time;
      if (playing) media.play();
    });
  };

  var backgrounds = {
    black: ['#000000', '#E0E0E0'],
    sepia: ['#F4ECD8', '#5B4636'],
    white: ['#FFFFFF', '#212121']
  };

  window.setTextSize = function (size) {
    document.body.style.fontSize = size;
  };

  window.setBackground = function (name) {
    var colors = backgrounds[name] || backgrounds.white;
    document.body.className = name;
    document.body.style.backgroundColor = colors[0];
    document.body.style.color = colors[1];
  };

  // Marks the last transcript line that has started at `time` seconds and scrolls it into the band
  // between `top` and `bottom`, both fractions of the page's visible height.
  var highlighted = null;
  window.highlightTextWithTime = function (time, top, bottom) {
    var current = null;
    document.querySelectorAll('[data-time]').forEach(function (line) {
      if (parseFloat(line.getAttribute('data-time')) <= time) current = line;
    });
    if (current === highlighted) return;
    if (highlighted) highlighted.style.backgroundColor = '';
    highlighted = current;
    if (!current) return;
    current.style.backgroundColor = 'rgba(255, 213, 79, 0.5)';
    var rect = current.getBoundingClientRect();
    var height = window.innerHeight;
    if (rect.top < top * height || rect.bottom > bottom * height) {
      window.scrollBy(0, rect.top - top * height);
    }
  };

  // The app bar and the player bar lie over the page: its text starts below the one and ends
  // above the other.
  document.body.style.paddingTop = '64px';
  document.body.style.paddingBottom = '120px';
})();
